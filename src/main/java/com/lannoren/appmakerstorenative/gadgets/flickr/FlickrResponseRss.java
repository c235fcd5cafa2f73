/*
 * Simple XML model of an RSS feed. The rss root holds one channel, and each item element in the
 * channel gives its title texts, an optional credit text kept as nickname, and an optional content
 * element from which only the url attribute is kept. With strict = false, each class skips
 * elements and attributes it does not map.
 */
package com.lannoren.appmakerstorenative.gadgets.flickr;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * Flickr public feed (format=rss_200). Names are matched without their namespace prefix,
 * so <title> and <media:title> both land in the title list.
 */
@Root(name = "rss", strict = false)
public class FlickrResponseRss {

    @Element(name = "channel")
    private Channel channel;

    public Channel getChannel() {
        return channel;
    }

    @Root(name = "channel", strict = false)
    public static class Channel {

        /**
         * inline = true reads item elements placed directly under channel with no wrapping list
         * element. required = false lets a channel with no items parse.
         */
        @ElementList(entry = "item", inline = true, required = false)
        private List<Item> itemList;

        public List<Item> getItemList() {
            return itemList;
        }
    }

    @Root(name = "item", strict = false)
    public static class Item {

        /**
         * Collects every title-named element of the item into a list instead of a single value.
         */
        @ElementList(entry = "title", inline = true, required = false)
        private List<String> list;

        // media:credit
        @Element(name = "credit", required = false)
        private String nickname;

        // media:content
        @Element(name = "content", required = false)
        private Content content;

        public List<String> getList() {
            return list;
        }

        public String getNickname() {
            return nickname;
        }

        public Content getContent() {
            return content;
        }
    }

    @Root(name = "content", strict = false)
    public static class Content {

        /**
         * Only the url attribute of content is mapped; its other attributes are skipped.
         */
        @Attribute(name = "url", required = false)
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
