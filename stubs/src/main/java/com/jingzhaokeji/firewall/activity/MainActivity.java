/*
 * Stand-in for a separate firewall module's main screen (outside code that can't be had). The
 * runtime starts it with its texts as string extras; this stand-in shows them, the "firewall"
 * text as the title and the others one per line, ordered by their extra names.
 */
package com.jingzhaokeji.firewall.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String title = extras.getString("firewall");
			if (title != null) {
				setTitle(title);
			}
			List<String> keys = new ArrayList<String>(extras.keySet());
			Collections.sort(keys);
			for (String key : keys) {
				Object value = extras.get(key);
				if (value instanceof String && !"firewall".equals(key)) {
					TextView text = new TextView(this);
					text.setText((String) value);
					list.addView(text);
				}
			}
		}
		ScrollView scroll = new ScrollView(this);
		scroll.addView(list);
		setContentView(scroll);
	}
}
