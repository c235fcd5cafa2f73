/*
 * Parses a podcast RSS document into a channel and its items. Each item carries a title, a
 * publication date, a description and an enclosure holding the media URL, type and length. Title
 * and description are collected as inline lists, so repeated elements with the same name are
 * accepted instead of breaking the parse. Only the first entry is exposed, and the getters return
 * null when none was found.
 */
package com.lannoren.appmakerstorenative.gadgets.podcasts;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * Podcast RSS 2.0 feed read through the proxy (ProxyApi.getPodcastsRequest).
 */
@Root(name = "rss", strict = false)
public class PodcastsItemRequest {

    /**
     * Required, so parsing fails when the channel element is missing.
     */
    @Element(name = "channel")
    private Channel channel;

    public Channel getChannel() {
        return channel;
    }

    @Root(name = "channel", strict = false)
    public static class Channel {

        @ElementList(entry = "title", inline = true, required = false)
        private List<String> titleList;

        @ElementList(entry = "item", inline = true, required = false)
        private List<PodcastItem> itemList;

        /**
         * The first title wins. It is null both when the list is absent and when it is empty.
         */
        public String getTitle() {
            return titleList == null || titleList.isEmpty() ? null : titleList.get(0);
        }

        public List<PodcastItem> getItemList() {
            return itemList;
        }
    }

    @Root(name = "item", strict = false)
    public static class PodcastItem {

        @ElementList(entry = "title", inline = true, required = false)
        private List<String> titleList;
        @Element(name = "pubDate", required = false)
        private String pubDate;
        /**
         * data = true writes descriptions as CDATA. Reading takes either form.
         */
        @ElementList(entry = "description", inline = true, required = false, data = true)
        private List<String> descriptionList;
        /**
         * Optional single element. It is null when the item has no enclosure, so callers must
         * check it before reading the URL.
         */
        @Element(name = "enclosure", required = false)
        private Enclosure enclosure;

        public String getTitle() {
            return titleList == null || titleList.isEmpty() ? null : titleList.get(0);
        }

        public String getPubDate() {
            return pubDate;
        }

        public String getDescription() {
            return descriptionList == null || descriptionList.isEmpty() ? null : descriptionList.get(0);
        }

        public Enclosure getEnclosure() {
            return enclosure;
        }
    }

    @Root(name = "enclosure", strict = false)
    public static class Enclosure {

        @Attribute(name = "url", required = false)
        private String url;
        @Attribute(name = "type", required = false)
        private String type;
        /**
         * Length stays the raw string from the feed.
         */
        @Attribute(name = "length", required = false)
        private String length;

        public String getUrl() {
            return url;
        }

        public String getType() {
            return type;
        }

        public String getLength() {
            return length;
        }
    }
}
