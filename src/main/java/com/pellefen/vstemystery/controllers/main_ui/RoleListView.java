/*
 * Shows the catalog's roles in a white list with grey dividers. After the user confirms a tapped
 * role in a dialog, it stores that role in the model's state table, logs it and posts a fixed
 * series of events on the EventBus.
 */
package com.pellefen.vstemystery.controllers.main_ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pellefen.vstemystery.cache.Analytics;
import com.pellefen.vstemystery.cache.Event;
import com.pellefen.vstemystery.cache.EventBus;
import com.pellefen.vstemystery.model.Catalog;
import com.pellefen.vstemystery.model.EventType;

public class RoleListView extends ListView {

    Catalog model;

    public RoleListView(final Context context, Catalog model) {
        super(context);
        this.model = model;
        this.setBackgroundColor(Color.WHITE);
        this.setCacheColorHint(Color.BLACK);
        this.setAdapter(new RoleListAdapter(context, android.R.layout.simple_list_item_1, this.model.roles));
        // Three equal colours make the gradient a solid grey line, two pixels high.
        final int[] colors = { Color.parseColor("#D3D3D3"), Color.parseColor("#D3D3D3"), Color.parseColor("#D3D3D3") };
        this.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
        this.setDividerHeight(2);
        this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> list, final View view, final int position, final long id) {
                // The "Loading Roles..." row of an empty list stands for no role.
                if (position >= RoleListView.this.model.roles.size())
                    return;
                // The cast needs each row view to carry a RoleViewHolder tag, which supplies the
                // shown title and the role id.
                final RoleViewHolder tag = (RoleViewHolder)view.getTag();
                // The builder uses the constructor's context, captured as a final parameter.
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Confirm Choice");
                builder.setMessage("Do you choose " + tag.titleView.getText() + " as your role?");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        // The choice is saved and logged before any event is posted; the five
                        // events then go out in this order.
                        RoleListView.this.model.stateTable.setValue(tag.roleId, -4, "chosenRole");
                        Analytics.logEvent(EventType.CHOOSE_ROLE, tag.titleView.getText().toString());
                        EventBus.getInstance().post(new Event("startHandlingTimeOfDayTriggers", null, null));
                        EventBus.getInstance().post(new Event("dismissModal", null, null));
                        EventBus.getInstance().post(new Event("displayStartTree", null, null));
                        EventBus.getInstance().post(new Event("addHotspotsToViews", null, null));
                        EventBus.getInstance().post(new Event("turnOnHotspotCollisions", null, null));
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog; nothing is stored or posted.
                    public void onClick(final DialogInterface dialog, final int which) {}
                });
                builder.show();
            }
        });
    }
}
