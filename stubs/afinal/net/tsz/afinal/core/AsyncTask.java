/*
 * A small stand-in for the afinal library (net.tsz.afinal), which no registry serves, written
 * from this app's calls: anonymous subclasses override doInBackground and onPostExecute and call
 * execute(). afinal's own AsyncTask is a copy of the platform class, so this one hands the work on
 * to android.os.AsyncTask: doInBackground runs off the main thread, onPostExecute on it.
 */
package net.tsz.afinal.core;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
