/*
 * Adapts a list of BookObj items to an Android list view, showing each item's title in a TextView
 * of the caterow layout. The constructor stores the caller's list without copying it, so changes
 * the caller makes to that list show on the next refresh.
 */
package com.code.vnproapps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.code.vnproapps.obj.BookObj;
import com.code.vnproapps.ringtones.R;

import java.util.ArrayList;

public class ListcateAdapter extends BaseAdapter {
	Context context;
	ArrayList<BookObj> listitem;
	
	public ListcateAdapter(Context _context,ArrayList<BookObj> _listitem){
		super();
		context=_context;
		listitem=_listitem;
	}
	@Override
	public int getCount() {
		return listitem.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		BookObj item=listitem.get(position);
		// A recycled row already holds the inflated layout, so inflation runs only when no view is
		// passed in; the title is rewritten on every call.
		if(convertView==null){
		    LayoutInflater vi1 = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    vi = vi1.inflate(R.layout.caterow, parent, false);
		}
		TextView title = (TextView)vi.findViewById(R.id.textView1);
		title.setText(item.title);
		
		return vi;
	}

}
