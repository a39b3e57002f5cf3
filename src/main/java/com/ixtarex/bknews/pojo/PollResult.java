/*
 * Gson model of one poll option's name and result.
 */
package com.ixtarex.bknews.pojo;

import com.google.gson.annotations.SerializedName;

public class PollResult {

    @SerializedName("Name")
    private String name = "";
    /**
     * Result is a string and reads "0" when absent; name reads "".
     */
    @SerializedName("Result")
    private String result = "0";

    public String getName() {
        return name;
    }

    public String getResult() {
        return result;
    }
}
