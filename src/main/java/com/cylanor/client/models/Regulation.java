/*
 * Holds one titled page of HTML text with its page number. It can be passed between Android
 * components as a Parcel by writing and reading its three fields in the same order.
 */
package com.cylanor.client.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Regulation implements Parcelable {
    private int page;
    private String title;
    private String html;

    /**
     * Stores the arguments as given, with no check on the page number or on null title or html.
     */
    public Regulation(int page, String title, String html) {
        this.page = page;
        this.title = title;
        this.html = html;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.page);
        dest.writeString(this.title);
        dest.writeString(this.html);
    }

    protected Regulation(Parcel in) {
        this.page = in.readInt();
        this.title = in.readString();
        this.html = in.readString();
    }

    /**
     * The framework finds this field by the name CREATOR. newArray returns an array whose slots
     * are all null.
     */
    public static final Parcelable.Creator<Regulation> CREATOR = new Parcelable.Creator<Regulation>() {
        @Override
        public Regulation createFromParcel(Parcel source) {
            return new Regulation(source);
        }

        @Override
        public Regulation[] newArray(int size) {
            return new Regulation[size];
        }
    };
}
