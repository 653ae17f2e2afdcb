/*
 * Holds one calculator query and its answer, stored with separators that ExpSeparatorHandler
 * inserts, and converts both to and from a JSONObject. The public constructor and the WithSep
 * setters add separators, while the JSON constructor stores the strings as read without calling
 * addSep.
 */
package ru.obvador.foreman.calculator2;

import org.json.JSONException;
import org.json.JSONObject;

public class Result {

    private static final String JSON_QUERY = "query";
    private static final String JSON_ANSWER = "answer";

    private String mQuery;
    private String mAnswer;

    public Result(String query, String answer) {
        setQueryWithSep(query);
        setAnswerWithSep(answer);
    }

    /**
     * getString throws JSONException when either key is absent.
     */
    public Result(JSONObject json) throws JSONException {
        setQuery(json.getString(JSON_QUERY));
        setAnswer(json.getString(JSON_ANSWER));
    }

    /**
     * Writes the stored separated text, which the JSON constructor reads back unchanged.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(JSON_QUERY, getQuery());
        jsonObject.put(JSON_ANSWER, getAnswer());
        return jsonObject;
    }

    public String getQueryWithoutSep() {
        return ExpSeparatorHandler.removeSep(getQuery());
    }

    private String getQuery() {
        return mQuery;
    }

    public void setQueryWithSep(String query) {
        this.setQuery(ExpSeparatorHandler.addSep(query));
    }

    private void setQuery(String query) {
        this.mQuery = query;
    }

    public String getAnswerWithoutSep() {
        return ExpSeparatorHandler.removeSep(getAnswer());
    }

    private String getAnswer() {
        return mAnswer;
    }

    public void setAnswerWithSep(String answer) {
        this.setAnswer(ExpSeparatorHandler.addSep(answer));
    }

    private void setAnswer(String answer) {
        this.mAnswer = answer;
    }

    /**
     * Returns the stored form with separators, unlike getQueryWithoutSep.
     */
    public String getTextQuery() {
        return mQuery;
    }

    public String getTextAnswer() {
        return mAnswer;
    }
}
