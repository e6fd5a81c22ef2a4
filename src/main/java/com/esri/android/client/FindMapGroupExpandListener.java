package com.esri.android.client;

import android.content.Intent;
import android.os.Handler;
import android.widget.ExpandableListView;

import com.esri.android.client.webmap.FindMapService;
import com.esri.core.internal.catalog.CatalogException;
import com.esri.core.internal.catalog.Folder;
import com.esri.core.internal.catalog.Item;

import java.util.List;

/**
 * Helper class that controls group expansion behavior
 *
 */
final class FindMapGroupExpandListener implements ExpandableListView.OnGroupExpandListener {
  private FindMapActivity activity;
  
  FindMapGroupExpandListener(FindMapActivity activity) {
    this.activity = activity;
  }
  
  /**
   * Starts FindMapService for one group type with the given query. Results come back through the
   * activity's FindMapResultReceiver.
   */
  private void startGroupQuery(int group, String group_search) {
    Intent findMapService = new Intent(activity, FindMapService.class);
    findMapService.putExtra("RESULTRECEIVER",
        new FindMapActivity$FindMapResultReceiver(activity, new Handler()));
    findMapService.putExtra("GROUP", group);
    findMapService.putExtra("QUERY", group_search);
    activity.startService(findMapService);
  }
  
  /**
   * When the user expands the group, look at the current group and retrieve the contents.
   * Also ensure that the thumbnails for the contents have been requested.
   * Every other group except the account row is collapsed.
   * @param groupPosition position of the group expanded
   */
  @Override
  public final void onGroupExpand(int groupPosition) {
    activity.adapter.getGroup(groupPosition).toString();
    
    // Type 3 rows are the ones the loop below never collapses. Expanding one sets the adapter
    // mode to 1 and redraws.
    if (activity.getRowType(groupPosition) == 3) {
      activity.adapter.setMode(1);
      activity.adapter.notifyDataSetChanged();
    } else if (activity.isExpanded() && activity.adapter.isSubgroup(groupPosition)) {
      // Start a query for the group if no results are cached yet
      if (FindMapService.getSearchCursor(activity.getRowType(groupPosition)) == null) {
        // Type 9 groups are queried with owner:EsriDataCollection. Every other search group sends
        // an empty query.
        if (activity.getRowType(groupPosition) == 9) {
          startGroupQuery(activity.getRowType(groupPosition), "owner:EsriDataCollection");
        } else {
          startGroupQuery(activity.getRowType(groupPosition), "");
        }
      }
    } else if (activity.getRowType(groupPosition) == 1) {
      // expanding My Contents requires that we check to see if we've already downloaded thumbnails
      List allContents = FindMapService.getMyContents();
      // Nothing is requested when My Contents has not loaded or is empty.
      if (allContents != null && allContents.size() > 0) {
        // the first item's thumbnail is taken to stand for all items
        Folder root = (Folder) allContents.get(0);
        try {
          List contents = root.getItems();
          if (contents != null && contents.size() > 0) {
            Item currentItem = (Item) contents.get(0); 
            if (currentItem.getThumbnailIfExists() == null) {
              // ACTION 3 is requested only when the first item has no thumbnail yet.
              Intent findMapService = new Intent(activity, FindMapService.class);
              findMapService.putExtra("RESULTRECEIVER",
                  new FindMapActivity$FindMapResultReceiver(activity, new Handler()));
              findMapService.putExtra("ACTION", 3);
              activity.startService(findMapService);
            }
          }
        } catch (CatalogException e) {
          // A CatalogException is only printed. The collapse loop below still runs.
          e.printStackTrace();
        }
      }

    }
    
    // Runs after every branch. It collapses every group except the expanded one and type 3 rows,
    // so at most one other group stays open.
    for (int i = 0; i < activity.groupList.getCount(); i++) {
      if (activity.getRowType(i) != 3 && i != groupPosition) {
        activity.groupList.collapseGroup(i);
      }
    }
  }
}
