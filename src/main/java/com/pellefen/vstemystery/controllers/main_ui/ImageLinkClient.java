package com.pellefen.vstemystery.controllers.main_ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class ImageLinkClient extends WebViewClient
{
	final ItemListView listView;
	
	public ImageLinkClient(ItemListView listView)
	{
		super();
		this.listView = listView;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		boolean doOverride = true;
		if (url.contains("#loadImage?img="))
		{
			// everything after the marker is the image URL; its "_m" variant is shown, the one the
			// AssetLoader fetches, as for content links
			String imgUrl = url.substring(url.indexOf("#loadImage?img=") + 15);
			listView.detailView.showImage(imgUrl.substring(0, imgUrl.length() - 4) + "_m" + imgUrl.substring(imgUrl.length() - 4));
		}
		else
		{
			doOverride = super.shouldOverrideUrlLoading(view, url);
		}
		
		return doOverride;
	}
}
