package com.quarirel.book.activity;

import com.quarirel.book.catalog2.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the cover response into the book and reports the outcome to the activity's UI handler
 * as 200 or 500.
 */
final class BookCoverCallback extends ResponseParser {
    
    static final int LOAD_BOOK_SUCCESS = 200;
    private static final int LOAD_BOOK_FAILED = 500;
    
    private BookCoverTask owner;

	BookCoverCallback(BookCoverTask owner) {
		this.owner = owner;
	}

	@Override
    public final Object defaultValue ()
    {
        // Called when no response can be parsed, so the UI handler still gets a failure message.
        owner.bookInfo.uiHandler.sendEmptyMessage(LOAD_BOOK_FAILED);
        return null;
    }
    
    @Override
    public final Object parse (Object source)
    {
        try
        {
            JSONObject json = new JSONObject((String) source);
            // A missing or false success flag counts as failure; only a true flag fills the book.
            if (json.optBoolean("success"))
            {
                owner.bookInfo.book.parseJson(json);
                owner.bookInfo.uiHandler.sendEmptyMessage(LOAD_BOOK_SUCCESS);
            } else
            {
                owner.bookInfo.uiHandler.sendEmptyMessage(LOAD_BOOK_FAILED);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // Malformed JSON is reported as failure too, so every path sends exactly one message.
            owner.bookInfo.uiHandler.sendEmptyMessage(LOAD_BOOK_FAILED);
        }
        return null;
    }
}
