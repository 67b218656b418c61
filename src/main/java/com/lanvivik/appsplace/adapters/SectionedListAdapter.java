/*
 * Merges several child adapters into one scrolling list in which each section is a header row
 * followed by that section's own rows. addSection adds to the header list and the section map
 * together, so the k-th section's header is item k of headers. getItem, getItemViewType and
 * getView walk the sections in insertion order and subtract each section's span until the position
 * falls inside one.
 */
package com.lanvivik.appsplace.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.lanvivik.appsplace.R;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SectionedListAdapter extends BaseAdapter {
	   
	  /**
	   * LinkedHashMap keeps insertion order, which sets the order in which sections appear and
	   * must match the header indices. Adding an existing name again replaces its adapter in its
	   * old slot but still appends a second header.
	   */
	  public final Map<String, Adapter> sections =
	    new LinkedHashMap<String, Adapter>();
	  public final ArrayAdapter<String> headers;
	  
	  public SectionedListAdapter(Context context) {
	    headers = new ArrayAdapter<String>(context, R.layout.list_header);
	  }
	  
	  public final void addSection(String section, Adapter adapter) {
	    headers.add(section);
	    sections.put(section, adapter);
	  }
	  
	  @Override
	  public final int getCount() {
	    // Each section spans its own rows plus one header row; sections of 2 and 3 rows give 2+1 +
	    // 3+1 = 7.
	    int total = 0;
	    for (Adapter adapter : sections.values())
	      total += adapter.getCount() + 1;
	    return total;
	  }
	  
	  @Override
	  public final Object getItem(int position) {
	    for (Object section : this.sections.keySet()) {
	      Adapter adapter = sections.get(section);
	      int size = adapter.getCount() + 1;
	      
	      // Offset 0 inside the current section is its header, so the section name itself is
	      // returned; a position past the last section yields null.
	      if (position == 0) return (section);
	      if (position < size) return  adapter.getItem(position - 1);
	      
	      // otherwise jump into next section
	      position -= size;
	    }
	    return null;
	  }
	  
	  @Override
	  public final long getItemId(int position) {
	    return position;
	  }
	  
	  @Override
	  public final int getViewTypeCount() {
	    int total = 1; // one view type for the headers,
	    // plus the view types of every section's adapter
	    for (Adapter adapter : sections.values())
	    	total += adapter.getViewTypeCount();
	    return total;
	  }
	  
	  @Override
	  public final int getItemViewType(int position) {
	    // Headers are type 0, and each section's own types are shifted by 1 plus the type counts
	    // of all earlier sections. With A (2 rows, 1 type) then B (3 rows, 2 types), position 4
	    // leaves offset 1 and type 2 after A, so it maps to B's row 0 and type 2 + B's type,
	    // within 0..3.
	    int type = 1;
	    for (Object section : this.sections.keySet()) {
	      Adapter adapter = sections.get(section);
	      int size = adapter.getCount() + 1;
	      
	      if (position == 0) return (0);
	      if (position < size) return (type + adapter.getItemViewType(position - 1));
	      
	      // otherwise jump into next section
	      position -= size;
	      type += adapter.getViewTypeCount();
	    }
	    return (-1);
	  }
	  
	  @Override
	  public final boolean isEnabled(int position) {
	    // Header rows cannot be clicked; an out-of-range position gives -1 and so is reported as
	    // enabled.
	    return (getItemViewType(position) != 0);
	  }
	  
	  @Override
	  public final View 
	  getView(int position, View convertView, ViewGroup parent) {
	    int sectionnum = 0;
	    for (Object section : this.sections.keySet()) {
	      Adapter adapter = sections.get(section);
	      int size = adapter.getCount() + 1;
	      
	      // sectionnum counts the sections passed and so picks the matching header; convertView is
	      // passed on unchanged because distinct view types keep the list from recycling a header
	      // into an item row.
	      if (position == 0) return (headers.getView(sectionnum, convertView, parent));
	      if (position < size) return (adapter.getView(position - 1, convertView, parent));
	      
	      // otherwise jump into next section
	      position -= size;
	      sectionnum++;
	    }
	    return (null);
	  }
}
