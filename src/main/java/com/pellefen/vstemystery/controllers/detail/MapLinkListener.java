/*
 * Opens the reality's coordinates in a map app when the View Location link is tapped. bind
 * attaches this listener only when the reality has a location.
 */
package com.pellefen.vstemystery.controllers.detail;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.pellefen.vstemystery.FreshAiR;
import com.pellefen.vstemystery.model.Reality;

import java.util.Locale;

class MapLinkListener implements View.OnClickListener {

	final RealityInfoView outer;
    private final Reality reality;

	MapLinkListener(RealityInfoView self, Reality reality) {

		this.outer = self;
        this.reality = reality;
	}


    public void onClick(View v) {
        // Builds a geo: URI that centers on and queries the same latitude and longitude, with the
        // title in parentheses as the pin label; e.g. 12.5, 41.9 titled Tour gives
        // geo:12.5,41.9?q=12.5,41.9 (Tour).
        String geoUri = String.format(Locale.ENGLISH, "%s", "geo:"+reality.location.getLatitude() + ","+reality.location.getLongitude()+"?q="+reality.location.getLatitude() + ","+reality.location.getLongitude() + " ("+this.reality.title+")");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
        FreshAiR.getCurrent().startActivity(intent);
    }
}
