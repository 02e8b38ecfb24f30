package com.dorbevex.android.internal.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.dorbevex.android.internal.utils.Ln;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @hide
 */
public class ImageDownloaderTask extends AsyncTask<Void, Void, Bitmap> {


    /**
     * Image to download URL
     **/
    private String url;

    /**
     * Maximum accepted size for an Image , if greater => not downloaded
     **/
    private Integer maximumSize;

    /**
     * whether the image should be downloaded
     **/
    private boolean downloadImage;


    /**
     * Construct an Image downloader task
     *
     * @param url         image to download's URL
     * @param maximumSize maximum size accepted to download the Image
     */
    public ImageDownloaderTask(String url, Integer maximumSize) {
        this.url = url;
        this.maximumSize = maximumSize;
        // The flag is set only after an HTTP 200 response with an accepted length. An AsyncTask
        // executes once, so the flag is never reset.
        this.downloadImage = false;
    }

    /**
     * Return the image url
     *
     * @return URL
     */
    public String getUrl() {
        return url;
    }

    /**
     * Set the URL for the image to download
     *
     * @param url the image URL
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Return the maximum size accepted to download the Image
     *
     * @return Integer the maximum size accepted to download the Image
     */
    public Integer getMaximumSize() {
        return maximumSize;
    }

    /**
     * Set the maximum size accepted to download the Image
     *
     * @param maximumSize the maximum size accepted to download the Image
     */
    public void setMaximumSize(Integer maximumSize) {
        this.maximumSize = maximumSize;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {

        HttpURLConnection urlConnection = null;
        Bitmap res = null;
        try {


            URL imageUrl = new URL(url);
            urlConnection = (HttpURLConnection) imageUrl.openConnection();


            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // getContentLength is -1 when the server sends no Content-Length header, and such
                // images are skipped.
                int sizeImage = urlConnection.getContentLength();

                // Lengths from 0 up to maximumSize inclusive are accepted. maximumSize is unboxed
                // here, so it must not be null. Example: maximum 500000 and length 600000 means
                // the image is skipped.
                if (sizeImage < 0) {
                    //No file to download:
                    Ln.d("ImageDownloader", "Image file unavailable with this URL : " + url);

                } else if (sizeImage > maximumSize) {
                    //Image to big, cannot download:
                    Ln.d("ImageDownloader", "Image size is greater than the allowed specifications. Actual Image Size  : " + sizeImage + "B , Maximum Allowed Size : " + maximumSize + "B .");

                } else {
                    //Image had good size:
                    Ln.d("ImageDownloader", "Image size :" + sizeImage + " B .");

                    downloadImage = true;
                }
            }

            // Any non-200 response leaves the flag false, so no body is read and the result stays
            // null.
            if (downloadImage) {
                //Start downloading the Image:
                final InputStream inputStream = urlConnection.getInputStream();
                if (inputStream != null) {
                    // decodeStream returns null when the bytes are not a decodable image.
                    res = BitmapFactory.decodeStream(inputStream);
                }
            }
        } catch (Exception e) {

            //close the urlConnection:
            if (urlConnection != null)
                urlConnection.disconnect();

            Ln.d("ImageDownloader", "Error downloading image from " + url);

            e.printStackTrace();


        } finally {

            // This runs on every path, including after the catch block has already disconnected.
            if (urlConnection != null)
                urlConnection.disconnect();

        }

        // The result is null for a non-200 response, a missing or too-large length, undecodable
        // data, or any exception.
        return res;
    }


    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
    }

}
