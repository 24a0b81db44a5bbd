package com.evdarix.lib.pdfreader.model.summary;

import android.net.Uri;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The articles of an issue, read from the product's summary.json:
 * {"articles": [{"mid": "...", "title": "...", "html": "path of the article's HTML file,
 * relative to the summary"}, ...]}.
 */
public class Summary {
    private final SummaryArticle[] articles;

    public Summary(File data) throws IOException, JSONException {
        JSONArray list = read(data).getJSONArray("articles");
        articles = new SummaryArticle[list.length()];
        for (int i = 0; i < list.length(); i++) {
            JSONObject article = list.getJSONObject(i);
            articles[i] = new SummaryArticle(article.getString("mid"), article.getString("title"),
                    Uri.fromFile(new File(data.getParentFile(), article.getString("html"))));
        }
    }

    private static JSONObject read(File data) throws IOException, JSONException {
        return new JSONObject(FileUtils.readFileToString(data, StandardCharsets.UTF_8));
    }

    /** Whether the file exists and lists at least one article, each with its mid, title and HTML file. */
    public static boolean isValid(File data) {
        try {
            return data != null && data.isFile() && new Summary(data).articles.length > 0;
        } catch (IOException | JSONException e) {
            return false;
        }
    }

    public SummaryArticle[] getArticles() {
        return articles;
    }
}
