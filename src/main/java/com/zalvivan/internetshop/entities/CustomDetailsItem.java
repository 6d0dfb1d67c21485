/*
 * Holds one content entry with a title, text and five image URLs, one per screen density, filled
 * from JSON and stored with ORMLite. getIcon picks the URL that matches the activity's display
 * density. The Parcelable methods write the fields as one string array and rebuild them by index,
 * so both sides must keep the same order.
 */
package com.zalvivan.internetshop.entities;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;

import com.j256.ormlite.field.DatabaseField;
import com.zalvivan.internetshop.utils.annotations.JsonField;

public class CustomDetailsItem implements Parcelable {
    public static final String ID_COLUMN = "id";
    public static final String TITLE_COLUMN = "title";
    public static final String TEXT_COLUMN = "text";
    /**
     * Path of the JSON object that holds the per-density keys; it is not a column name.
     */
    public static final String IMAGE_MOBILE = "image_mobile";
    public static final String MDPI_ICON_COLUMN = "mdpi";
    public static final String HDPI_ICON_COLUMN = "hdpi";
    public static final String XHDPI_ICON_COLUMN = "xhdpi";
    public static final String XXHDPI_ICON_COLUMN = "xxhdpi";
    public static final String XXXHDPI_ICON_COLUMN = "xxxhdpi";

    @DatabaseField(columnName = ID_COLUMN, id = true)
    @JsonField(key = "id")
    public Integer id;
    @DatabaseField(columnName = TITLE_COLUMN)
    @JsonField(key = "title")
    public String title;
    @DatabaseField(columnName = TEXT_COLUMN)
    @JsonField(key = "text")
    public String text;
    @DatabaseField(columnName = MDPI_ICON_COLUMN)
    @JsonField(key = MDPI_ICON_COLUMN, path = IMAGE_MOBILE)
    public String mdpiImage;
    @DatabaseField(columnName = HDPI_ICON_COLUMN)
    @JsonField(key = HDPI_ICON_COLUMN, path = IMAGE_MOBILE)
    public String hdpiImage;
    @DatabaseField(columnName = XHDPI_ICON_COLUMN)
    @JsonField(key = XHDPI_ICON_COLUMN, path = IMAGE_MOBILE)
    public String xhdpiImage;
    @DatabaseField(columnName = XXHDPI_ICON_COLUMN)
    @JsonField(key = XXHDPI_ICON_COLUMN, path = IMAGE_MOBILE)
    public String xxhdpiImage;
    @DatabaseField(columnName = XXXHDPI_ICON_COLUMN)
    @JsonField(key = XXXHDPI_ICON_COLUMN, path = IMAGE_MOBILE)
    public String xxxhdpiImage;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    /**
     * Reads densityDpi from the default display of the activity's window. Each named bucket maps
     * to its own field, and any other value, such as low density or an in-between density, falls
     * back to the hdpi URL. Example: a 320 dpi screen matches DENSITY_XHIGH and returns
     * xhdpiImage.
     */
    public String getIcon(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        switch(metrics.densityDpi){
            case DisplayMetrics.DENSITY_MEDIUM:
                return mdpiImage;
            case DisplayMetrics.DENSITY_HIGH:
                return hdpiImage;
            case DisplayMetrics.DENSITY_XHIGH:
                return xhdpiImage;
            case DisplayMetrics.DENSITY_XXHIGH:
                return xxhdpiImage;
            case DisplayMetrics.DENSITY_XXXHIGH:
                return xxxhdpiImage;
            default:
                return hdpiImage;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes eight strings in the order id, title, text, hdpi, mdpi, xhdpi, xxhdpi, xxxhdpi,
        // and createFromParcel reads them back by the same index. The id goes through
        // String.valueOf, so it must be non-null for Integer.parseInt to read it back.
        parcel.writeStringArray(new String[] {
                String.valueOf(id),
                title,
                text,
                hdpiImage,
                mdpiImage,
                xhdpiImage,
                xxhdpiImage,
                xxxhdpiImage });
    }

    /**
     * Android looks up this static field by the name CREATOR when rebuilding the object from a
     * Parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public CustomDetailsItem createFromParcel(Parcel parcel) {
            CustomDetailsItem item = new CustomDetailsItem();
            // Eight slots, matching the eight strings written by writeToParcel.
            String[] data = new String[8];
            parcel.readStringArray(data);
            item.id = Integer.parseInt(data[0]);
            item.title = data[1];
            item.text = data[2];
            item.hdpiImage = data[3];
            item.mdpiImage = data[4];
            item.xhdpiImage = data[5];
            item.xxhdpiImage = data[6];
            item.xxxhdpiImage = data[7];
            return item;
        }

        @Override
        public CustomDetailsItem[] newArray(int i) {
            return new CustomDetailsItem[i];
        }
    };
}
