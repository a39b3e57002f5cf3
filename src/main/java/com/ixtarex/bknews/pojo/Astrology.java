/*
 * Gson model of an astrology entry: header fields for display, plus one text per zodiac sign, all
 * read-only once parsed.
 */
package com.ixtarex.bknews.pojo;

import com.google.gson.annotations.SerializedName;

public class Astrology {

    @SerializedName("ThumbImg")
    private String thumbImg;
    @SerializedName("Title")
    private String title;
    @SerializedName("Astrologer")
    private String astrologer;
    @SerializedName("ModDt")
    private String modDt;
    @SerializedName("Content")
    private String content;
    /**
     * Each sign keeps "" when its key is absent, because Gson runs this class's default
     * constructor and so keeps the initializers. An explicit JSON null still overwrites the
     * default with null. The header fields above have no default and are null when missing.
     */
    @SerializedName("Aries")
    private String aries = "";
    @SerializedName("Taurus")
    private String taurus = "";
    @SerializedName("Gemini")
    private String gemini = "";
    @SerializedName("Cancer")
    private String cancer = "";
    @SerializedName("Leo")
    private String leo = "";
    @SerializedName("Virgo")
    private String virgo = "";
    @SerializedName("Libra")
    private String libra = "";
    /**
     * SerializedName keys are matched exactly, so Scorpius and Capricornus must stay spelled as
     * the JSON sends them.
     */
    @SerializedName("Scorpius")
    private String scorpius = "";
    @SerializedName("Sagittarius")
    private String sagittarius = "";
    @SerializedName("Capricornus")
    private String capricornus = "";
    @SerializedName("Aquarius")
    private String aquarius = "";
    @SerializedName("Pisces")
    private String pisces = "";

    public String getThumbImg() {
        return thumbImg;
    }

    public String getTitle() {
        return title;
    }

    public String getAstrologer() {
        return astrologer;
    }

    public String getModDt() {
        return modDt;
    }

    public String getContent() {
        return content;
    }

    public String getAries() {
        return aries;
    }

    public String getTaurus() {
        return taurus;
    }

    public String getGemini() {
        return gemini;
    }

    public String getCancer() {
        return cancer;
    }

    public String getLeo() {
        return leo;
    }

    public String getVirgo() {
        return virgo;
    }

    public String getLibra() {
        return libra;
    }

    public String getScorpius() {
        return scorpius;
    }

    public String getSagittarius() {
        return sagittarius;
    }

    public String getCapricornus() {
        return capricornus;
    }

    public String getAquarius() {
        return aquarius;
    }

    public String getPisces() {
        return pisces;
    }
}
