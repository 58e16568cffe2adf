/*
 * Adapts a list of ItemObj items to an Android list view, filling two TextViews of the itemrow
 * layout with each item's title and info. Positions double as item ids, and getItem returns the
 * element at that position.
 */
package com.code.vnproapps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.code.vnproapps.obj.ItemObj;
import com.code.vnproapps.ringtones.R;

import java.util.ArrayList;

public class ListitemAdapter extends BaseAdapter {
	Context context;
	ArrayList<ItemObj> listitem;
	
	public ListitemAdapter(Context _context,ArrayList<ItemObj> _listitem){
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
		return listitem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		ItemObj item=listitem.get(position);
		// Inflation runs only when the list view supplies no recycled row; both texts are
		// rewritten each time, so a reused row never keeps a previous item's data.
		if(convertView==null){
		    LayoutInflater vi1 = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    vi = vi1.inflate(R.layout.itemrow, parent, false);
		}
		TextView title = (TextView)vi.findViewById(R.id.textView1);
		title.setText(item.title);
		
		TextView info = (TextView)vi.findViewById(R.id.textView2);
		info.setText(item.info);
		return vi;
	}

}
