package com.ralvivia.utils;

import android.os.AsyncTask;

/**
 * The app's background task base: android.os.AsyncTask under the name the image downloader uses.
 */
public abstract class AsyncTaskEx<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
