package com.zalvivan.internetshop.loaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.zalvivan.internetshop.utils.RestAPI;

/**
 * Загрузка изображения в ImageView с учетом кеша.
 */
public class ImageCacheLoader extends AsyncTask<Void, Void, Bitmap>
{
    /** Куда загружаем рисунок. */
    private ImageView imageView;
    /** Адрес изображения. */
    private String url;
    /** Размер изображения (большое, маленькое). */
    private ImageType type;
    /** Контекст. */
    private Context context;

    /**
     * Загрузка изображений в фоновом режиме.
     * @param imageView куда загружаем рисунок
     * @param url адрес изображения
     * @param type размер изображения (большое, маленькое)
     */
    public ImageCacheLoader(ImageView imageView, String url, ImageType type)
    {
        this.imageView = imageView;
        this.url = url;
        this.type = type;
        // Context is taken once here, so doInBackground never has to touch the view off the main
        // thread.
        this.context = imageView.getContext();
    }

    /** Типы изображений. */
    public enum ImageType
    {
        /** Большое изображение. */
        BIG,
        /** Маленькое изображение. */
        SMALL
    }

    @Override
    protected Bitmap doInBackground(Void... params)
    {
        // The image type and the app's cache directory go with the URL; the task itself is passed
        // along too.
        return RestAPI.loadImageFromUrl(type, url, context.getCacheDir(), this);
    }

    @Override
    protected void onPostExecute(Bitmap result)
    {
        // A null result clears any old bitmap and hides the view with GONE, so it takes no space
        // in the layout.
        if (result == null)
        {
            imageView.setImageBitmap(null);
            imageView.setVisibility(View.GONE);
        }
        else
        {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(result);
        }
    }
}
