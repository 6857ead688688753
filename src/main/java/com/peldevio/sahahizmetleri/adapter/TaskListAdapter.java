/*
 * Shows task names in a list of exactly four rows. Gray and green row layouts alternate by
 * position, and each row's single text view shows the task name at that index.
 */
package com.peldevio.sahahizmetleri.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldevio.sahahizmetleri.R;

import java.util.ArrayList;

public class TaskListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> taskList;

	public TaskListAdapter(Context context, ArrayList<String> tasks) {
		this.context = context;
		this.taskList = tasks;
	}

	@Override
	public int getCount() {
		// The row count is fixed at four whatever the list holds, so taskList must contain at
		// least four names or getView throws IndexOutOfBoundsException; names past index 3 are
		// never shown.
		return 4;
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

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Positions 0 and 2 use the gray layout and positions 1 and 3 the green one, per the
		// parity check below.
		String taskName = taskList.get(position);

		View row;

		// Rows alternate between gray and green backgrounds
		if (position % 2 == 0) {
			
			row = inflater.inflate(R.layout.item_task_gray, parent, false);
			
		} else {
			row = inflater.inflate(R.layout.item_task_green, parent, false);
		}

		TextView textView = (TextView) row.findViewById(R.id.textTask);

		textView.setText(taskName);

		return row;
	}

	public interface TaskCheckChangeProvider {
		public boolean isTaskChecked(int position);
	}
}
