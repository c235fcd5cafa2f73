/*
 * Maps an RSS document onto objects with the Simple XML framework and turns each parsed item into
 * a database row. The parser fills NewsItem fields from child elements, and the annotatedsql
 * constants in the same class declare the news_items table. toValues then builds the ContentValues
 * for one row of that table. Non-strict roots let unknown elements pass, and almost every field is
 * optional, so any parsed value may be null.
 */
package com.lannoren.appmakerstorenative.gadgets.news;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.annotatedsql.annotation.provider.URI;
import com.annotatedsql.annotation.sql.Column;
import com.annotatedsql.annotation.sql.PrimaryKey;
import com.annotatedsql.annotation.sql.Table;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * RSS 2.0 feed read through the proxy; the items are stored in news_items.
 * Names are matched without their namespace prefix (media:thumbnail, content:encoded, dc:creator).
 */
@Root(name = "rss", strict = false)
public class NewsItemRequest {

    /**
     * Required by default, so a document without a channel element fails to parse.
     */
    @Element(name = "channel")
    private Channel channel;

    public Channel getChannel() {
        return channel;
    }

    @Root(name = "channel", strict = false)
    public static class Channel {

        /**
         * Inline list: item elements sit directly under channel without a wrapper. When no item is
         * present the list stays null rather than empty.
         */
        @ElementList(entry = "item", inline = true, required = false)
        private List<NewsItem> itemList;

        public List<NewsItem> getItemList() {
            return itemList;
        }
    }

    @Root(name = "item", strict = false)
    @Table(NewsItem.TABLE_NAME)
    public static class NewsItem {

        public static final String TABLE_NAME = "news_items";
        @URI
        public static final String CONTENT_URI = TABLE_NAME;

        /**
         * The primary key reuses Android's _id column name, which cursor-backed list adapters
         * require.
         */
        @PrimaryKey
        @Column(type = Column.Type.INTEGER)
        public static final String ID = BaseColumns._ID;
        @Column(type = Column.Type.INTEGER)
        public static final String GADGET_ID = "gadget_id";
        @Column(type = Column.Type.TEXT)
        public static final String TITLE = "title";
        @Column(type = Column.Type.TEXT)
        public static final String LINK = "link";
        @Column(type = Column.Type.TEXT)
        public static final String URL_IMAGE = "url_image";
        @Column(type = Column.Type.TEXT)
        public static final String DESCRIPTION = "description";
        @Column(type = Column.Type.TEXT)
        public static final String PUB_DATE = "pub_date";
        @Column(type = Column.Type.TEXT)
        public static final String AUTHOR = "author";
        @Column(type = Column.Type.TEXT)
        public static final String CONTENT = "content";

        /**
         * data = true makes the value be written as CDATA. Reading accepts plain text or CDATA.
         */
        @Element(name = "title", required = false, data = true)
        private String title;
        @Element(name = "link", required = false)
        private String link;
        @Element(name = "description", required = false, data = true)
        private String description;
        @Element(name = "pubDate", required = false)
        private String pubDate;
        /**
         * Both author and creator are kept, and toValues falls back to creator only when author is
         * null.
         */
        @Element(name = "author", required = false)
        private String author;
        // dc:creator
        @Element(name = "creator", required = false)
        private String creator;
        // content:encoded
        @Element(name = "encoded", required = false, data = true)
        private String content;
        // media:thumbnail
        @ElementList(entry = "thumbnail", inline = true, required = false)
        private List<Thumbnail> listThumbnail;

        /**
         * Not bound to XML. It stays null unless setUrlImage is called before toValues, and it is
         * written as-is to url_image.
         */
        private String urlImage;

        public List<Thumbnail> getListThumbnail() {
            return listThumbnail;
        }

        public void setUrlImage(String urlImage) {
            this.urlImage = urlImage;
        }

        /**
         * Builds one news_items row and leaves _id out so the database assigns it. Example: an
         * item with no author and creator "X" is stored with author "X". An empty-string author is
         * not null, so it wins over creator.
         */
        public ContentValues toValues(long gadgetId) {
            // Capacity 8 matches the eight values put below.
            ContentValues values = new ContentValues(8);
            values.put(GADGET_ID, gadgetId);
            values.put(TITLE, title);
            values.put(LINK, link);
            values.put(URL_IMAGE, urlImage);
            values.put(DESCRIPTION, description);
            values.put(PUB_DATE, pubDate);
            values.put(AUTHOR, author != null ? author : creator);
            values.put(CONTENT, content);
            return values;
        }
    }

    @Root(name = "thumbnail", strict = false)
    public static class Thumbnail {

        /**
         * All three attributes stay strings, so width and height must be parsed before any numeric
         * use.
         */
        @Attribute(name = "url", required = false)
        private String url;
        @Attribute(name = "width", required = false)
        private String width;
        @Attribute(name = "height", required = false)
        private String height;

        public String getUrl() {
            return url;
        }

        public String getWidth() {
            return width;
        }

        public String getHeight() {
            return height;
        }
    }
}
