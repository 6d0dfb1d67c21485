/*
 * Hosts the shop's screens in one container beside a side drawer menu, with a toolbar whose
 * burger/arrow icon follows both the drawer and the fragment back stack. The menu list is
 * requested from the server on a fresh start (or after a state restore that held none) and, on
 * failure, read from a cached file. Either way parseSideMenuList merges it with the locally built
 * primary items, stores it in the database and builds the adapter. All navigation goes through
 * setScreen and addScreen, which use currentTAG to skip reopening the screen already shown.
 * Push-notification extras on the intent are turned into screens only once the menu exists.
 */
package com.zalvivan.internetshop;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuDrawable.AnimationState;
import com.balysv.materialmenu.MaterialMenuDrawable.IconState;
import com.balysv.materialmenu.MaterialMenuDrawable.Stroke;
import com.balysv.materialmenu.extras.toolbar.MaterialMenuIconToolbar;
import com.zalvivan.internetshop.adapters.OnItemClickListener;
import com.zalvivan.internetshop.adapters.SideMenuListAdapter;
import com.zalvivan.internetshop.analytics.A;
import com.zalvivan.internetshop.analytics.EasyTracker;
import com.zalvivan.internetshop.configs.ColorConfig;
import com.zalvivan.internetshop.configs.Config;
import com.zalvivan.internetshop.db.DBHelper;
import com.zalvivan.internetshop.entities.Cart;
import com.zalvivan.internetshop.entities.City;
import com.zalvivan.internetshop.entities.CustomDetailsItem;
import com.zalvivan.internetshop.entities.CustomSectionItem;
import com.zalvivan.internetshop.entities.PrimarySectionItem;
import com.zalvivan.internetshop.entities.SectionItem;
import com.zalvivan.internetshop.loaders.Reloadable;
import com.zalvivan.internetshop.push.Push;
import com.zalvivan.internetshop.screens.AboutScreen;
import com.zalvivan.internetshop.screens.CartScreen;
import com.zalvivan.internetshop.screens.CatalogMainScreen;
import com.zalvivan.internetshop.screens.CatalogScreen;
import com.zalvivan.internetshop.screens.DetailScreen;
import com.zalvivan.internetshop.screens.LkAuthScreen;
import com.zalvivan.internetshop.screens.LkScreen;
import com.zalvivan.internetshop.screens.MainScreen;
import com.zalvivan.internetshop.screens.NewsDetailsScreen;
import com.zalvivan.internetshop.screens.PreferenceScreen;
import com.zalvivan.internetshop.screens.Screen;
import com.zalvivan.internetshop.utils.AppUtils;
import com.zalvivan.internetshop.utils.L;
import com.zalvivan.internetshop.utils.ParseUtils;
import com.zalvivan.internetshop.utils.Prefs;
import com.zalvivan.internetshop.utils.RestAPI;
import com.zalvivan.internetshop.utils.Utils;
import com.zalvivan.internetshop.utils.VolleyCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainFragmentActivity extends BaseActivity implements VolleyCallback<List<CustomDetailsItem>>,
		Reloadable {
	public static final String			EXTRA_ID			= "com.zalvivan.internetshop.MainFragmentActivity.EXTRA_ID";

	public static final String			EXTRA_TITLE			= "com.zalvivan.internetshop.MainFragmentActivity.EXTRA_TITLE";

	private DrawerLayout				drawerlayout;

	/**
	 * Drives the burger/arrow animation from drawer slides; it is disabled while the back stack is
	 * non-empty so the icon stays an arrow.
	 */
	private SmartDrawerListener			drawerListener;

	/**
	 * Tag of the screen last put in the container; setScreen and addScreen return early when asked
	 * for this tag again.
	 */
	private String						currentTAG;

	private SideMenuListAdapter			adapter;

	/**
	 * Set only by drawer open/close callbacks; toggleDrawer and onBackPressed rely on it instead
	 * of querying the layout.
	 */
	private boolean						isDrawerOpened;

	private MaterialMenuIconToolbar		materialActionBar;

	/**
	 * The footer button (settings or about) currently highlighted; it is separate from the list
	 * selection, so each list selection clears it.
	 */
	private View						selected;

	/**
	 * Custom sections by server section id, rebuilt on every parseSideMenuList call and null until
	 * the first one.
	 */
	private HashMap<Integer, SectionItem> customSections;

	private HashMap<Integer, SectionItem> primarySections;

	private TextView					cityTitle;

	private View						citySelector;

	private Toolbar						toolbar;

	private Cart.CartListener			cartListener;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opens the database helper before any menu data is stored through it in
		// parseSideMenuList.
		DBHelper.getHelper(this);

		ColorConfig colorConfig = ColorConfig.getInstance(this);

		setContentView(R.layout.activity_layout);

		toolbar = (Toolbar) findViewById(R.id.toolbar_id);
		setSupportActionBar(toolbar);
		drawerlayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerlayout.setDrawerListener(drawerListener = new SmartDrawerListener());
		/**
		 * При Android версии выше 5.0
		 */
		if (!Utils.isPreLolliPop()) {
			/**
			 * меняем цвет статус бара
			 */
			getWindow().setStatusBarColor(colorConfig.statusbar);
		}

		toolbar.setBackgroundColor(colorConfig.toolbar_background);
		toolbar.setTitleTextColor(colorConfig.toolbar_text);
		toolbar.setNavigationOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With nothing on the back stack the icon is a burger and opens the drawer;
				// otherwise it is an arrow and acts as back.
				if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
					toggleDrawer();
				}
				else {
					onBackPressed();
				}

			}
		});

		/**
		 * красим навигационное боковое меню
		 */
		findViewById(R.id.navigation_drawer_id).setBackgroundColor(colorConfig.side_menu_background);
		/**
		 * связываем гамбургер и стрелку на панеле тулбара
		 */
		materialActionBar = new MaterialMenuIconToolbar(this, colorConfig.toolbar_icon_menu,
				Stroke.THIN) {
			@Override
			public int getToolbarViewId() {
				return R.id.toolbar_id;
			}
		};

		// Keeps the icon and the drawer animation in step with pushes and pops made by any screen.
		getSupportFragmentManager().addOnBackStackChangedListener(backStackChangedListener);

		RecyclerView listView = (RecyclerView) findViewById(R.id.side_recyclerview_id);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL,
				false);
		listView.setLayoutManager(layoutManager);

		// A fresh start fetches the menu; after recreation the menu comes from the saved state in
		// onRestoreInstanceState, so only the pending intent extras are handled here.
		if (savedInstanceState == null) {
			reload();
		}
		else {
			analyzeExtras();
		}

		citySelector = findViewById(R.id.side_city_selector);
		cityTitle = (TextView) findViewById(R.id.side_city_title);

		citySelector.setVisibility(View.VISIBLE);
		/**
		 * при отсутствии сохраненного города, принудительно показываем диалог
		 * выбора города
		 */
		if (Prefs.getInt(this, getString(R.string.key_selected_city_id), -1) == -1) {
			openCitySelector(false);
		}
		cityTitle.setText(Prefs.getString(this,
				getString(R.string.key_selected_city_title),
				"Выбрать город"));
		citySelector.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				closeSideMenu();
				openCitySelector(true);
			}
		});
	}

	/**
	 * отображает диалог списка городов
	 * 
	 * @param cancelable
	 */
	private void openCitySelector(final boolean cancelable) {
		// The dialog appears only after the city list arrives; on a network error it is merely
		// logged and no dialog is shown.
		RestAPI.receiveCities(this, new VolleyCallback<List<City>>() {
			@Override
			public void success(Map<String, String> headers, List<City> cities) {
				showCitySelectionDialog(cities, cancelable);
			}

			@Override
			public void error(VolleyError error) {
				L.e(error.getCause());
			}
		});
	}

	private void showCitySelectionDialog(final List<City> cities, boolean cancelable) {
		final String[] cityNames = new String[cities.size()];
		// position stays -1 when the saved city is absent from the list, which makes the dialog
		// open with no choice checked.
		int currentId = Prefs.getInt(this, getString(R.string.key_selected_city_id), -1);
		int position = -1;
		for (int i = 0; i < cities.size(); i++) {
			City city = cities.get(i);
			cityNames[i] = city.title;
			if (city.id == currentId) {
				position = i;
			}
		}
		new AlertDialog.Builder(this).setTitle("Выбрать город").setSingleChoiceItems(cityNames,
				position, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						City selectedCity = cities.get(i);
						Prefs.saveInt(MainFragmentActivity.this,
								getString(R.string.key_selected_city_id),
								selectedCity.id);
						Prefs.saveString(MainFragmentActivity.this,
								getString(R.string.key_selected_city_title),
								selectedCity.title);
						cityTitle.setText(selectedCity.title);
						dialogInterface.dismiss();
						// With an empty container the main screen is simply shown. Otherwise
						// currentTAG is cleared so setScreen does not treat MainScreen as already
						// open, which forces it to be replaced for the new city.
						if (getSupportFragmentManager().findFragmentById(R.id.container_id) == null) {
							setScreen(MainScreen.class,
									MainScreen.TAG);
						}
						else {
							currentTAG = null;
							setScreen(MainScreen.class,
									MainScreen.TAG, true);
						}
					}
				}).setCancelable(cancelable).show();
	}

	@Override
	public void reload() {
		// The result is delivered to this activity's success or error callbacks.
		RestAPI.receiveMenuItemList(MainFragmentActivity.this, this);
	}

	/**
	 * Requires the menu adapter to exist, so it must not be called before the menu has been built.
	 */
	public void setSideMenuItemSelected(int sectionId) {
		adapter.setSelectedItemById(sectionId);
		if (selected != null) {
			selected.setBackgroundColor(Color.TRANSPARENT);
			selected = null;
		}
	}

	private void initSideMenuList(List<SectionItem> list) {
		adapter = new SideMenuListAdapter(list);
		// Reapplies the selection kept across recreation or set by an earlier click.
		adapter.setSelectedItemById(selectedSectionId);
		adapter.setOnItemClickListener(new OnItemClickListener<SectionItem>() {
			@Override
			public void onItemClick(ViewHolder holder, SectionItem item) {
				/**
				 * выбранный элемент
				 */
				selectedSectionId = item.getSectionId();
				adapter.setSelectedItemById(item.getSectionId());
				L.e("SectionItem TAG = " + item.getTAG());
				L.e("CurrentTag TAG = " + currentTAG);
				// A screen is created only when the tapped item differs from the one shown, so
				// tapping the current section just closes the drawer.
				if (!item.getTAG().equals(currentTAG)) {
					setScreen(item.getScreen(), item.getTAG(), true);
				}
				if (selected != null) {
					selected.setBackgroundColor(Color.TRANSPARENT);
					selected = null;
				}
				closeSideMenu();
			}
		});

		RecyclerView listView = (RecyclerView) findViewById(R.id.side_recyclerview_id);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL,
				false);
		listView.setLayoutManager(layoutManager);
		listView.setAdapter(adapter);

		// Footer entries are added on top of the back stack rather than replacing the container,
		// so back returns to the previous section.
		setClickListener(findViewById(R.id.settings_button_id), PreferenceScreen.class,
				PreferenceScreen.TAG);
		setClickListener(findViewById(R.id.about_button_id), AboutScreen.class,
				AboutScreen.TAG);
		// Hides the startup spinner once the list is ready.
		findViewById(R.id.root_progress_bar).setVisibility(View.GONE);
	}

	private void setClickListener(final View item, final Class<? extends Screen> screenClass,
			final String tag) {
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// -1 clears the list selection that initSideMenuList would reapply, while the
				// footer item becomes the highlighted one.
				selectedSectionId = -1;
				adapter.unselect();
				// The icon is forced to an arrow before the drawer closes so the drawer-slide
				// animation cannot turn it back into a burger.
				drawerListener.setEnabled(false);
				materialActionBar.setState(IconState.ARROW);

				toggleDrawer();
				// Tapping the already highlighted footer item only closes the drawer.
				if (selected != item) {
					if (selected != null) {
						selected.setBackgroundColor(Color.TRANSPARENT);
					}
					selected = item;
					selected.setBackgroundColor(ColorConfig.getInstance(getApplicationContext()).side_menu_selected);
					setScreen(screenClass, tag, false);
				}
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		materialActionBar.syncState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		materialActionBar.onSaveInstanceState(outState);

		// The menu is saved with the state so a recreated activity can rebuild the drawer without
		// a network call.
		outState.putParcelableArrayList("menu_items", menuItemsList);
		outState.putInt("menu_selected", selectedSectionId);
		outState.putBoolean("drawer_opened", isDrawerOpened);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		selectedSectionId = savedInstanceState.getInt("menu_selected");
		isDrawerOpened = savedInstanceState.getBoolean("drawer_opened");
		ArrayList<CustomDetailsItem> items = savedInstanceState
				.getParcelableArrayList("menu_items");
		if (items != null && !items.isEmpty()) {
			menuItemsList.addAll(items);
			parseSideMenuList(items);
			// notifyDataSetChanged is posted to run on a later pass of the main thread, after the
			// list just set up by parseSideMenuList is attached.
			toolbar.post(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		}
		else {
			// The menu had not arrived before the activity was recreated: it is requested again.
			reload();
		}
	}

	public void closeSideMenu() {
		drawerlayout.closeDrawers();
	}

	public void setCurrentScreenTAG(String TAG) {
		currentTAG = TAG;
	}

	/**
	 * Last menu data received, kept for onSaveInstanceState; each success or cache load replaces
	 * it.
	 */
	private ArrayList<CustomDetailsItem> menuItemsList	= new ArrayList<CustomDetailsItem>();

	/**
	 * Section id of the selected list row; it starts on the main section and becomes -1 when a
	 * footer item is chosen.
	 */
	private int							selectedSectionId	= Config.MAIN_INDEX;

	private FragmentManager.OnBackStackChangedListener	backStackChangedListener	= new FragmentManager.OnBackStackChangedListener() {
																						public void onBackStackChanged() {
																							FragmentManager manager = getSupportFragmentManager();
																							// Any entry on the back stack means a child screen
																							// is shown: arrow icon and no drawer-driven
																							// animation. An empty stack restores the burger and
																							// the animation.
																							if (manager.getBackStackEntryCount() > 0) {
																								drawerListener.setEnabled(false);
																								materialActionBar.setState(IconState.ARROW);
																							}
																							else {
																								materialActionBar.setState(IconState.BURGER);
																								drawerListener.setEnabled(true);
																							}
																						}
																					};

	@Override
	public void onBackPressed() {
		// An open drawer swallows back and is only closed.
		if (isDrawerOpened) {
			toggleDrawer();
		}
		else {
			/**
			 * передаём нажатие назад экрану каталога, если он открыт
			 */
			CatalogMainScreen catalogMainScreen = ((CatalogMainScreen) (getSupportFragmentManager()
					.findFragmentByTag(CatalogMainScreen.TAG)));

			if (catalogMainScreen != null) {
				catalogMainScreen.onBackPressed();
			}
			// After the catalog screen has handled back, the activity pops the stack, then
			// onFragmentResume refreshes the screen now on top.
			super.onBackPressed();
			onFragmentResume(true);
		}
	}

	private List<PrimarySectionItem> getPrimaryMenuItemList() {
		List<PrimarySectionItem> list = new ArrayList<PrimarySectionItem>();
		ColorConfig colorConfig = ColorConfig.getInstance(this);
		// The main entry is built locally with section id MAIN_INDEX and row id 0; the other
		// primary entries come from the indices in Config.
		PrimarySectionItem item = new PrimarySectionItem();
		item.setSectionId(Config.MAIN_INDEX);
		item.setResId(R.drawable.side_menu_main_icon);
		item.setTextColor(colorConfig.side_menu_main_item_text);
		item.setIconColor(colorConfig.side_menu_main_item_icon);
		item.setTitle(getString(R.string.main_title));
		item.setId(0);
		item.setScreenClass(MainScreen.class);
		item.setTAG(MainScreen.TAG);
		list.add(item);

		Config config = Config.getInstance(this);
		Integer[] indices = config.getSideMenuPrimaryItemsIndices();

		list.addAll(AppUtils.getSideMenuPrimaryItemList(this, indices));

		Collections.sort(list, new Comparator<PrimarySectionItem>() {
			@Override
			public int compare(PrimarySectionItem lhs, PrimarySectionItem rhs) {
				// Returns -1 only when the left item is the account section and 0 for every other
				// pair; Collections.sort is stable, so items compared as equal keep the order they
				// were added in.
				return lhs.getSectionId() == Config.LK_INDEX ? -1 : 0;
			}
		});

		// The main item (id 0) is always built here, ahead of the configured primary
		// items.
		return list;
	}

	/**
	 * Looks through every adapter row for the account section id; the adapter must already exist.
	 */
	public boolean isLkSupported() {
		boolean flag = false;

		for (int i = 0; i < adapter.getItemCount(); i++) {
			if (adapter.getItemId(i) == Config.LK_INDEX) {
				flag = true;
				break;
			}
		}

		return flag;
	}

	public void setScreen(Class<? extends Screen> screenClass, String TAG) {
		// Replacing is the default, which clears the back stack before the new screen is shown.
		setScreen(screenClass, TAG, true);
	}

	public void setScreen(Class<? extends Screen> screenClass, String TAG, boolean replace) {
		try {
			// The screen is made through its no-argument constructor; if that fails, the error is
			// logged and nothing changes on screen.
			setScreen(screenClass.newInstance(), TAG, replace);
		} catch (InstantiationException e) {
			L.e(e);
		} catch (IllegalAccessException e) {
			L.e(e);
		}
	}

	public void setScreen(Screen screen, String TAG, boolean replace) {
		// Asking for the screen already shown, or navigating while the activity is finishing, does
		// nothing.
		if (TAG.equals(currentTAG) || isFinishing()) {
			return;
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		// Dialog screens are shown over the current one and leave currentTAG unchanged, so the
		// shown screen still counts as current.
		if (screen instanceof DialogFragment) {
			((DialogFragment) screen).show(fragmentManager, screen.getTAG());
		}
		else {
			/**
			 * выгружаем все из BACKSTACK
			 */
			for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
				// popBackStack is asynchronous, so the count read by the loop does not shrink
				// while it runs and one pop is queued for each entry.
				fragmentManager.popBackStack();
			}
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// Only the enter and pop-exit animations are set; the exit and pop-enter slots are 0,
			// meaning none.
			transaction.setCustomAnimations(R.anim.slide_right_in, 0, 0, R.anim.slide_right_out);
			if (replace) {
				transaction.replace(R.id.container_id, screen.getInstance(), TAG);
			}
			else {
				// Adding with a back stack entry lets back return to the screen underneath, for
				// example from the cart or settings.
				transaction.add(R.id.container_id, screen.getInstance(), TAG).addToBackStack(null);
			}
			// The commit is allowed after state has been saved, since screens are also opened from
			// network callbacks.
			transaction.commitAllowingStateLoss();
			currentTAG = TAG;
		}

	}

	public void addScreen(Screen screen) {
		// Pushes a screen on top of the current one in the main container.
		addScreen(screen, R.id.container_id, getSupportFragmentManager());
	}

	private void addScreen(Screen screen, int container, FragmentManager fragmentManager) {
		// A screen without a tag, or whose tag is the one shown, is not added; unlike setScreen
		// this path keeps the existing back stack.
		if (screen.getTAG() != null && !screen.getTAG().equals(currentTAG)) {
			fragmentManager
					.beginTransaction()
					.setCustomAnimations(R.anim.slide_right_in, 0, 0, R.anim.slide_right_out)
					.add(container, screen.getInstance(), screen.getTAG()).addToBackStack(null)
					.commit();
			currentTAG = screen.getTAG();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		menu.findItem(R.id.action_search)
				.getIcon()
				.setColorFilter(
						ColorConfig.getInstance(this).toolbar_icon_search,
						PorterDuff.Mode.SRC_ATOP);

		final MenuItem cartMenuItem = menu.findItem(R.id.action_cart);

		// A custom action view replaces the default cart item view, so its click is routed to
		// onOptionsItemSelected manually.
		View view = getLayoutInflater().inflate(R.layout.cart_menu_item, null);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onOptionsItemSelected(cartMenuItem);
			}
		});
		cartMenuItem.setActionView(view);
		((ImageView) view.findViewById(R.id.cart_view_icon)).setColorFilter(
				ColorConfig.getInstance(this).toolbar_icon_cart,
				PorterDuff.Mode.SRC_ATOP);
		final TextView cartPrice = (TextView) view.findViewById(R.id.cart_view_text);
		cartPrice.setTextColor(ColorConfig.getInstance(this).toolbar_icon_cart);
		// The cart outlives the activity, so the listener of an earlier menu is removed first and
		// this one in onDestroy.
		Cart.getInstance().removeCartListener(cartListener);
		Cart.getInstance().addCartListener(cartListener = new Cart.CartListener() {
			@Override
			public void totalChanged(int total) {
				// Total shown in roubles, e.g. 1500 becomes "1500 руб.".
				cartPrice.setText(total + " руб.");
			}
		});
		// Asks the cart to report its current total so the new label is filled in at once.
		Cart.getInstance().refresh();

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Menu menu;
		switch (item.getItemId()) {
			case R.id.action_search:
				// Search mode hides the title and the search and cart groups, shows the close
				// group and the input field, and opens the keyboard.
				toolbar.setTitle("");
				menu = toolbar.getMenu();
				menu.setGroupVisible(R.id.search_groups, false);
				menu.setGroupVisible(R.id.cart_groups, false);
				menu.setGroupVisible(R.id.close_groups, true);
				View view = toolbar.findViewById(R.id.search_edittext_id);
				view.setVisibility(View.VISIBLE);
				view.requestFocus();
				Utils.showSoftKeyboard(this, view);
				break;
			case R.id.action_search_close:
				menu = toolbar.getMenu();
				View close = toolbar.findViewById(R.id.search_edittext_id);
				close.setVisibility(View.GONE);
				menu.setGroupVisible(R.id.search_groups, true);
				menu.setGroupVisible(R.id.cart_groups, true);
				menu.setGroupVisible(R.id.close_groups, false);
				FragmentManager fragmentManager = getSupportFragmentManager();
				// The title is restored from the screen registered under currentTAG.
				Screen screen = (Screen) fragmentManager.findFragmentByTag(currentTAG);
				toolbar.setTitle(screen.getTitle());
				Utils.hideSoftKeyboard(this);
				break;
			case R.id.action_cart:
				// The cart screen is opened and the menu tap is reported to the analytics tracker.
				showCart();
				EasyTracker.getInstance().trackEvent(A.CATEGORY_CART,
						A.ACTION_CART_OPEN,
						A.LABEL_OPEN_FROM_MENU);
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	public void showCart() {
		closeSideMenu();
		// The adapter is null until the menu has loaded, in which case the cart is opened without
		// changing the list selection.
		if (adapter != null) {
			adapter.setSelectedItemById(Config.CART_INDEX);
		}
		// The cart is added on top of the back stack, so back returns to the screen it was opened
		// from.
		setScreen(CartScreen.class, CartScreen.TAG, false);
		if (selected != null) {
			selected.setBackgroundColor(Color.TRANSPARENT);
			selected = null;
		}
	}

	public HashMap<Integer, SectionItem> getCustomSections() {
		// Null until the first menu has been parsed.
		return customSections;
	}

	public HashMap<Integer, SectionItem> getPrimarySections() {
		return primarySections;
	}

	@Override
	public void success(Map<String, String> headers, List<CustomDetailsItem> list) {
		// The cached list is replaced rather than extended, so repeated reloads do not duplicate
		// entries.
		menuItemsList.clear();
		menuItemsList.addAll(list);

		parseSideMenuList(list);
		// Intent extras are handled only now, once the menu and the main screen exist.
		analyzeExtras();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Before the first menu arrives, success handles the extras instead.
		if (adapter != null) {
			analyzeExtras();
		}
	}

	/**
	 * Only the first extra found is handled per call, in the order product, news, section. Each
	 * one is removed after use so later onStart calls do not reopen it. The values are strings
	 * parsed with Integer.parseInt, which throws on non-numeric text.
	 */
	private void analyzeExtras() {
		/***
		 * Для перхода на детали, если получим из вне product_id
		 */
		if (getIntent().hasExtra(Push.EXTRA_PRODUCT_ID)) {
			setScreen(DetailScreen.newInstance(null,
					Integer.parseInt(getIntent().getStringExtra(Push.EXTRA_PRODUCT_ID))),
					DetailScreen.TAG, false);

			getIntent().removeExtra(Push.EXTRA_PRODUCT_ID);
		}
		else
		/***
		 * Для перехода на детали, если получим из вне news_id
		 */
		if (getIntent().hasExtra(Push.EXTRA_NEWS_ID)) {
			setScreen(NewsDetailsScreen.getInstance(Integer.parseInt(getIntent().getStringExtra(
					Push.EXTRA_NEWS_ID)), ""),
					NewsDetailsScreen.TAG, false);

			getIntent().removeExtra(Push.EXTRA_NEWS_ID);
		}
		else
		/***
		 * Для перехода на секцию, если получим из вне section_id
		 */
		if (getIntent().hasExtra(Push.EXTRA_SECTION_ID)) {

			CatalogMainScreen mainScreen = new CatalogMainScreen();
			Bundle bundle = new Bundle();
			bundle.putInt(CatalogScreen.EXTRA_SECTION,
					Integer.parseInt(getIntent().getStringExtra(Push.EXTRA_SECTION_ID)));
			bundle.putString(CatalogScreen.EXTRA_TITLE, "");

			mainScreen.setArguments(bundle);
			setScreen(mainScreen, CatalogMainScreen.TAG, false);
			getIntent().removeExtra(Push.EXTRA_SECTION_ID);
		}
	}

	@Override
	public void error(VolleyError error) {
		// On a failed request the menu is read from a file named by section_items in the app's
		// files directory; a missing or blank file leaves only the reload dialog.
		String string = Utils.getStringFromFile(getString(R.string.section_items),
				getFilesDir().toString());
		if (string == null || string.trim().isEmpty()) {
			AppUtils.showReloadDialog(this);
		}
		else {
			List<CustomDetailsItem> list = ParseUtils.parseJSONArray(string,
					CustomDetailsItem.class);
			menuItemsList.clear();
			menuItemsList.addAll(list);
			// Unlike success, this path does not call analyzeExtras, so pending intent extras wait
			// for the next onStart.
			parseSideMenuList(list);
		}
	}

	private void parseSideMenuList(List<CustomDetailsItem> list) {
		// The received items are written to the database on every parse, whether they came from
		// the network, the saved state or the file.
		DBHelper.getHelper(this).createOrUpdate(list, CustomDetailsItem.class);

		customSections = new HashMap<Integer, SectionItem>();
		primarySections = new HashMap<Integer, SectionItem>();

		List<SectionItem> menuItems = new ArrayList<SectionItem>();
		menuItems.addAll(getPrimaryMenuItemList());
		for (int i = 0; i < menuItems.size(); i++) {
			// Primary items are keyed by section id so updateAuthorized and callers of
			// getPrimarySections can find them directly.
			primarySections.put(menuItems.get(i).getSectionId(), menuItems.get(i));
		}

		// Must run after primarySections is filled, because it looks up the account item there.
		updateAuthorized();

		ColorConfig colorConfig = ColorConfig.getInstance(this);
		int primSize = menuItems.size();
		List<SectionItem> sectionItems = new ArrayList<SectionItem>();
		for (int i = 0; i < list.size(); i++) {
			CustomDetailsItem item = list.get(i);
			CustomSectionItem sectionItem = new CustomSectionItem();
			// Custom rows are numbered after the primary ones: with 3 primary items, the first
			// server item gets id 3 and the next id 4.
			sectionItem.setId(i + primSize);
			sectionItem.setTextColor(colorConfig.side_menu_default_item_text);
			sectionItem.setTitle(item.getTitle());
			sectionItem.setSectionId(item.getId());
			sectionItem.setImagePath(item.getIcon(this));
			// Items with the same section id overwrite each other in the map but still each get a
			// row in the list.
			customSections.put(sectionItem.getSectionId(), sectionItem);
			sectionItems.add(sectionItem);
		}
		menuItems.addAll(sectionItems);

		initSideMenuList(menuItems);

		// The main screen is shown only when the container is empty, so a screen restored or
		// already open is kept.
		if (getSupportFragmentManager().findFragmentById(R.id.container_id) == null) {
			setScreen(MainScreen.class, MainScreen.TAG);
		}
	}

	public void updateAuthorized() {
		// The account item is switched between the account screen and the login
		// screen on each call.
		SectionItem item = primarySections.get(Config.LK_INDEX);
		// The account entry's icon, title, screen class and tag all depend on this flag. Nothing
		// changes when the account section is not configured.
		boolean isAuthorized = Prefs.isAuthorized(this);
		if (item != null) {
			PrimarySectionItem lkItem = (PrimarySectionItem) item;
			lkItem.setResId(isAuthorized ? R.drawable.side_menu_lk_icon
					: R.drawable.side_menu_lk_auth_icon);
			lkItem.setTitle(getString(isAuthorized ? R.string.lk_title : R.string.lk_auth_title));
			lkItem.setScreenClass(isAuthorized ? LkScreen.class : LkAuthScreen.class);
			lkItem.setTAG(isAuthorized ? LkScreen.TAG
					: LkAuthScreen.TAG);
			if (adapter != null)
				adapter.notifyItemChanged(0);
		}
	}

	/**
	 * With isImmediate true (after a back press) the fragment in the container is taken. Otherwise
	 * the last fragment the manager holds is used while the back stack is non-empty.
	 */
	private void onFragmentResume(boolean isImmediate) {
		FragmentManager manager = getSupportFragmentManager();
		int backStackEntryCount = manager.getBackStackEntryCount();
		if (backStackEntryCount > 0) {

			callFragmentOnResume(isImmediate ? manager.findFragmentById(R.id.container_id)
					: manager.getFragments().get(manager.getFragments().size() - 1));
		}
		else {
			callFragmentOnResume(manager.findFragmentById(R.id.container_id));
		}

		if (backStackEntryCount == 1
				&& manager.findFragmentByTag(MainScreen.TAG) != null) {
			setSideMenuItemSelected(Config.MAIN_INDEX);
		}

		// If nothing in the list is selected, the settings or about highlight is cleared and the
		// previous list selection is restored. Before the menu is built there is no list yet.
		if (adapter != null && !adapter.isSelected()) {
			if (selected != null) {
				selected.setBackgroundColor(Color.TRANSPARENT);
				selected = null;
			}
			adapter.selectPrevious();
		}
	}

	private void callFragmentOnResume(Fragment fragment) {
		// The fragment's onResume is called directly to let it refresh after becoming visible
		// again; a null fragment is skipped.
		if (fragment != null)
			fragment.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The activity-scoped listeners are removed from the fragment manager and the shared cart,
		// and both config singletons are released.
		getSupportFragmentManager().removeOnBackStackChangedListener(backStackChangedListener);
		Cart.getInstance().removeCartListener(cartListener);
        ColorConfig.dispose();
        Config.dispose();
    }

	/**
	 * Maps drawer movement onto the toolbar icon and records whether the drawer is open.
	 */
	class SmartDrawerListener extends DrawerLayout.SimpleDrawerListener {
		private boolean	isEnabled	= true;

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			// slideOffset runs from 0 (closed) to 1 (open). While opening, the icon offset follows
			// it directly. While closing, with the drawer still recorded as open, 2 − offset is
			// used, so an offset of 0.25 gives 1.75 and the animation continues past 1 instead of
			// running backwards.
			if (isEnabled) {
				materialActionBar.setTransformationOffset(
						AnimationState.BURGER_ARROW,
						isDrawerOpened ? 2.0F - slideOffset : slideOffset);
			}
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			isDrawerOpened = true;
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			isDrawerOpened = false;
		}

		@Override
		public void onDrawerStateChanged(int newState) {
			// When the drawer comes to rest, the icon snaps to the end state for its open or
			// closed position, finishing any partial animation.
			if (isEnabled && newState == DrawerLayout.STATE_IDLE) {
				if (isDrawerOpened) {
					materialActionBar.setState(MaterialMenuDrawable.IconState.ARROW);
				}
				else
					materialActionBar.setState(MaterialMenuDrawable.IconState.BURGER);
			}
		}

		/**
		 * Switched off by the back stack listener and by footer clicks, so the drawer cannot
		 * reshape an arrow icon.
		 */
		public void setEnabled(boolean isEnabled) {
			this.isEnabled = isEnabled;
		}
	}

	private void toggleDrawer() {
		// The direction is chosen from the recorded flag, not from the layout's current state.
		if (isDrawerOpened) {
			drawerlayout.closeDrawer(Gravity.START);
		}
		else {
			drawerlayout.openDrawer(Gravity.START);
		}
	}

	/**
	 * Gives screens access to the shared toolbar, e.g. for setting titles.
	 */
	public Toolbar getToolbar() {
		return toolbar;
	}
}
