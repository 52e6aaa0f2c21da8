/*
 * Map view of the same info items, loaded from an address that carries the screen height, the
 * chosen class id and the query string. It mirrors InfoFragment's filter fields and toolbar, and
 * hands its filter to the list fragment when the user switches back. Unlike the list, reload
 * rebuilds the address from getUrl and navigates the page to it. setLocation pushes position
 * updates into the page's locate button and keeps the last coordinates so that repeats are
 * skipped. stopLocation clears them so the next position is pushed again.
 */
package com.zennonix.app.adr.modules.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zennonix.app.adr.MainActivity;
import com.zennonix.app.adr.R;
import com.zennonix.app.adr.activity.ClassActivity;
import com.zennonix.app.adr.activity.SearchActivity;
import com.zennonix.app.adr.common.AndroidInterface;
import com.zennonix.app.adr.fragment.VsWebFragment;

public class MapFragment extends VsWebFragment {

	public MenuItem searchMenu;
	public MenuItem classMenu;
	public String _selClassId = "";
	public String _selClassName = "";
	public String _queryString = "";
	/**
	 * Last coordinates sent to the page. Empty means none were sent yet or location was stopped.
	 */
	private String longitude = "";
	private String latitude = "";

	public static MapFragment newInstance() {
		return new MapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		return inflater.inflate(R.layout.map_fragment, container,false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (mAgentWeb!=null) {
			mAgentWeb.getJsInterfaceHolder().addJavaObject("iOSApp", new AndroidInterface(mAgentWeb,this));
		}
	}

	@Override
	public String getUrl() {
		// The query is appended as it is after an ampersand, so it must already be in key=value
		// form. Example: class 12 with query kw=a gives h=<height>&classid=12&kw=a. An empty query
		// adds nothing after the class id.
		return "https://www.app.example/appgui/info/admap?h="+getScreenHeight()+"&classid="+_selClassId+(!_queryString.equals("")?"&"+_queryString:"");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.info_menu, menu);
		searchMenu = menu.getItem(0);
		classMenu = menu.getItem(2);
		// The middle item is retitled 列表 (list) for this screen. Search and category are taken by
		// positions 0 and 2, as in the list fragment.
		MenuItem locMenu = menu.getItem(1);
		locMenu.setTitle("列表");
		updateToolButtonStatus();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//设置点击事件
		int id = item.getItemId();
		if (id == R.id.app_bar_search) {
			clickSearch();
		} else if (id == R.id.app_bar_class) {
			chooseClass();
		} else if (id == R.id.app_bar_map) {
			MainActivity activity = (MainActivity) getActivity();
			// Switches the navigation to the list. The cast assumes that the current web fragment
			// is then the InfoFragment.
			activity.mNavHelper.performClickMenu(R.id.navigation_info);
			InfoFragment infoFrag = (InfoFragment) activity.getCurrentWebFragment();
			// Uses the same copy rule as the list side: only a changed query or class id triggers
			// the update, and the list then refreshes through its in-page reload.
			if (!infoFrag._queryString.equals(this._queryString)
					|| !infoFrag._selClassId.equals(this._selClassId)) {
				infoFrag._queryString = this._queryString;
				infoFrag._selClassId = this._selClassId;
				infoFrag._selClassName = this._selClassName;
				infoFrag.updateToolButtonStatus();
				infoFrag.reload();
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void doRequestSuccess() {
		super.doRequestSuccess();
		// After each successful load, defines a page global schemaForVsMap holding the vsapp:/
		// prefix.
		getAgentWeb().getWebCreator().getWebView().evaluateJavascript(
				"var schemaForVsMap='vsapp:/';",null);
	}

	public void clickSearch() {
		Intent intent = new Intent(getActivity(), SearchActivity.class);
		intent.putExtra("classid", this._selClassId);
		intent.putExtra("qryString", this._queryString);
		getActivity().startActivityForResult(intent, SHOW_INFO_FILTER);
	}

	public void chooseClass() {
		Intent intent = new Intent(getActivity(), ClassActivity.class);
		// Separates a class pick for the map from the list's SHOW_ADCLASS_SELECT_LIST.
		getActivity().startActivityForResult(intent, SHOW_ADCLASS_SELECT_MAP);
	}

	public void updateToolButtonStatus() {
		if (classMenu != null) {
			if ("".equals(_selClassName) || "全部".equals(_selClassName))
				classMenu.setTitle("分类");
			else
				classMenu.setTitle(_selClassName);
		}
		if (searchMenu != null) {
			if ("".equals(_queryString))
				searchMenu.setIcon(getContext().getDrawable(R.drawable.ic_search_black_24dp));
			else
				searchMenu.setIcon(getContext().getDrawable(R.drawable.ic_filter2));
		}
	}

	public void reload() {
		if (getAgentWeb() != null && getAgentWeb().getWebCreator() != null && getAgentWeb().getWebCreator().getWebView() != null) {
			// Navigates to a freshly built getUrl, so a new class id or query takes effect through
			// the address. The address is escaped because it sits inside a single-quoted string.
			getAgentWeb().getWebCreator().getWebView().evaluateJavascript("location.href='"+escapeJs(getUrl())+"';", null);
		}
	}

	//转义后放入JS单引号字符串
	private static String escapeJs(String s) {
		return String.valueOf(s).replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	public void setLocation(String longitude, String latitude, String accuracy) {
		//经纬度都有变化时才更新页面定位
		if(!this.longitude.equals(longitude) && !this.latitude.equals(latitude)){
			this.longitude = longitude;
			this.latitude = latitude;
			// The values are joined in without quotes, so they reach the page as script
			// expressions. bounds is read from the page's vsmap when the script runs.
			String _event = "{accuracy:"+accuracy+",latlng:{lat:"+latitude+",lng:"+longitude+"},latitude:"+latitude+",longitude:"+longitude+",bounds:vsmap.getBounds()}";
			// Puts the built event on the page's lcButton, then calls its start and setView.
			getAgentWeb().getWebCreator().getWebView().evaluateJavascript("lcButton._event="+_event+"; lcButton.start(); lcButton.setView();", null);
		}
	}

	/**
	 * Clearing both values makes the next setLocation pass the change test for any non-empty pair.
	 */
	public void stopLocation(){
		longitude = "";
		latitude = "";
	}
}
