/*
 * Lists the catalog items that have a positive count in the catalog's state table and opens a
 * detail page for a tapped item. refreshItems rebuilds the items list, which ItemAdapter also
 * reads, and notifies the adapter once it is set. A row tap builds an HTML page in a WebView and
 * posts it in a "displayModalView" event. The page's thumbnail links to a "#loadImage?img=" URL
 * that ImageLinkClient catches and passes to the nested ImageDetailView, which shows the image
 * until tapped.
 */
package com.pellefen.vstemystery.controllers.main_ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.pellefen.vstemystery.FreshAiR;
import com.pellefen.vstemystery.cache.Event;
import com.pellefen.vstemystery.cache.EventBus;
import com.pellefen.vstemystery.model.Catalog;
import com.pellefen.vstemystery.model.Item;
import com.pellefen.vstemystery.model.state.StateKey;
import com.pellefen.vstemystery.support.AppUtils;
import com.pellefen.vstemystery.support.AsyncImageView;
import com.pellefen.vstemystery.support.Logger;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class ItemListView extends ListView
{
	/**
	 * ImageLinkClient reaches the detail view through this field, so setImgDetailView must be
	 * called before a thumbnail link in a detail page is tapped.
	 */
	public ImageDetailView detailView;
	Catalog level;
	ArrayList<ListItem> items;
	/**
	 * One client is shared by every detail WebView.
	 */
	ImageLinkClient webViewClient = new ImageLinkClient(this);
	
	public void setImgDetailView(ImageDetailView previewImageView)
	{
		this.detailView = previewImageView;
	}
	
	public ItemListView(Context c, Catalog pLevel)
	{
		super(c);
		
		level = pLevel;
		this.setBackgroundColor(Color.WHITE);
		this.setCacheColorHint(Color.BLACK);
		
		items = new ArrayList<ListItem>();
		// The list is filled before the adapter exists, so refreshItems skips notification here;
		// the adapter wraps this same list, which later refreshes change in place.
		refreshItems();
		ItemAdapter adapter = new ItemAdapter(c, android.R.layout.simple_list_item_1, items);
		this.setAdapter(adapter);
		
		int[] colors = { Color.parseColor("#D3D3D3"),
						 Color.parseColor("#D3D3D3"),
						 Color.parseColor("#D3D3D3") };
		
		GradientDrawable dividerGradient = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
		this.setDivider(dividerGradient);
		this.setDividerHeight(3);
		
		this.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{		
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position indexes the same list the adapter shows, so it matches the tapped
				// row.
				ListItem item = items.get(position);
				
				String description = AppUtils.toHtmlLineBreaks(item.entry.description);
				
				String imgURL = item.entry.media.localUri.toString();
				WebView webView = new WebView(FreshAiR.getCurrent());
				webView.setWebViewClient(webViewClient);
				
				// The link carries the full image URI after "#loadImage?img=", while the inline
				// image uses the "_t" variant built as in ItemAdapter; the description is inserted
				// as HTML.
				String html = 
				"<html>"+
					"<head>"+
					"<script type=\"text/javascript\">"+
						"if (document.images) { "+
							"img1 = new Image(); "+
							"img1.src = \"" + imgURL + " \"; " +
						"}"+
					"</script>"+
					"<meta name = \"viewport\" content = \"initial-scale = 1.0, user-scalable = no\"/>"+
					"<style type=\"text/css\">"+
						"body { "+
							"font-family: Arial; "+
							"font-size: 14pt; "+
							"line-height: 1.2;"+
						"}"+
					"</style>"+
					"</head>"+
					"<body>"+
						"<p><a href=\"http://media.example/arengine/#loadImage?img=" + imgURL + "\"><img src=\"" + imgURL.substring(0, imgURL.length()-4) + "_t" + imgURL.substring(imgURL.length()-4) + "\" align=\"left\" width=\"192\" height=\"127\" style=\"padding-right:10px\" />" +
						"<!--<img src=\"file:///android_asset/magnify.png\" align=\"left\" width=\"28\" height=\"28\" style=\"position: absolute; z-index: 2; left: 170px; top: 103px; \" />-->" +
						"</a>" + 
					description +
					"</p>" +
					"</body>"+
				"</html>";
				
				// JavaScript is enabled so that the head script can preload the full image.
				webView.getSettings().setJavaScriptEnabled(true);
				webView.loadDataWithBaseURL("silly://code/is/silly",html, "text/html", "utf-8", "");

				// The payload of the displayModalView event; the WebView is handed over under
				// "view".
				Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
				hashtable.put("view", webView);
				hashtable.put("title", item.entry.title);
				hashtable.put("showClose", true);
				hashtable.put("cID", Integer.MIN_VALUE);
				hashtable.put("audioURL", "empty");
				
				EventBus.getInstance().post(new Event("displayModalView", null, hashtable));
			}	
		});
	}
	
	public void refreshItems()
	{
		items.clear();
		
		// Items come out in the state table's enumeration order, not in catalog order.
		Enumeration<StateKey> keys = level.stateTable.getTable().keys();
		while (keys.hasMoreElements())
		{
			StateKey key = keys.nextElement();
			if (key.objectId == -3)	// state in catalog
			{
				// the property name holds the item id as text
				for (Item catalogItem : level.items)
				{
					// Each catalog state key is compared with every catalog item, so the property
					// name must parse as an integer or a NumberFormatException escapes.
					if (Integer.parseInt(key.propertyName) == catalogItem.itemId)
					{
						// A missing value counts as 0, and items with a count of 0 or less are
						// left out; a stored value must be an Integer for the cast.
						Integer count = 0;
						if (level.stateTable.getValue(key.objectId, key.propertyName) != null)
							count = (Integer)level.stateTable.getValue(key.objectId, key.propertyName);
						
						if (count > 0)
						{
							ListItem item = new ListItem();
							item.entry = catalogItem;
							item.count = count;
							items.add(item);
						}
					}
				}
			}
		}
		
		// While the constructor runs, the adapter is not yet set, so this check skips
		// notification.
		if (this.getAdapter() != null)
			((ItemAdapter)this.getAdapter()).notifyDataSetChanged();
	}
	
	/**
	 * One image over the whole game screen. It stays GONE until showImage, and a tap closes it.
	 */
	public static class ImageDetailView extends AsyncImageView
	{
		public ImageDetailView(Context c)
		{
			super(c);
			
			this.setBackgroundColor(Color.BLACK);
			this.setScaleType(ImageView.ScaleType.FIT_CENTER);
			this.setVisibility(View.GONE);
			this.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					close();
				}
			});
		}
		
		/**
		 * Takes a URI, such as "http://..." or "file://...", or a plain file path.
		 */
		public void showImage(String uriOrPath)
		{
			URI uri;
			try
			{
				// Strings containing "://" are parsed as URIs; anything else is treated as a file
				// path, e.g. "/sdcard/a.jpg" becomes a file: URI.
				uri = uriOrPath.contains("://") ? URI.create(uriOrPath) : new File(uriOrPath).toURI();
			}
			catch (IllegalArgumentException e)
			{
				// A malformed URI is logged, and the view keeps its current image and visibility.
				Logger.info("Cannot show the image " + uriOrPath + ": " + e.getMessage());
				return;
			}
			
			setImageUri(uri);
			setVisibility(View.VISIBLE);
			// Brought to the front so it is drawn above its siblings.
			bringToFront();
		}
		
		public void close()
		{
			setVisibility(View.GONE);
		}
	}
}
