/*
 * Gson model of a title with its program text; a missing Program key reads as "".
 */
package com.ixtarex.bknews.pojo;

import com.google.gson.annotations.SerializedName;

public class Program {

    @SerializedName("Title")
    private String title;
    @SerializedName("Program")
    private String program = "";

    public String getTitle() {
        return title;
    }

    public String getProgram() {
        return program;
    }
}
