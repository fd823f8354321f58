/*
 * Builds the side menu for the main screen and supplies the injection and view-model wiring that
 * its base activity asks for. Each selectable entry is an anonymous subclass whose onClick sets
 * the toolbar title and then shows a fragment. The three button entries start other activities
 * instead. The base activity also asks this class whether a request type may show progress and how
 * a failed request is reported.
 */
package by.zenvelia.uaround.ui.activity;

import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.db.beans.RequestType;
import by.zenvelia.uaround.entity.menu.ButtonMenuType;
import by.zenvelia.uaround.entity.menu.SelectableMenuItem;
import by.zenvelia.uaround.ui.activity.abstr.AbstractMainActivity;
import by.zenvelia.uaround.ui.fragment.ChatFragment;
import by.zenvelia.uaround.ui.fragment.EditProfileFragment;
import by.zenvelia.uaround.ui.fragment.FragmentCoins;
import by.zenvelia.uaround.ui.fragment.ReferralFragment;
import by.zenvelia.uaround.ui.fragment.RelationshipFragment;
import by.zenvelia.uaround.ui.fragment.SettingsFragment;
import by.zenvelia.uaround.ui.fragment.WhoNearFragment;
import by.zenvelia.uaround.ui.fragment.group.GroupFragment;
import by.zenvelia.uaround.utils.Enums;
import by.zenvelia.uaround.wm.BaseViewModel;
import by.zenvelia.uaround.wm.MainViewModel;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.HasSupportFragmentInjector;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class MainActivity extends AbstractMainActivity implements HasSupportFragmentInjector {

	/**
	 * Returned by supportFragmentInjector so that fragments hosted here are injected from the same
	 * Dagger graph.
	 */
	@Inject
	DispatchingAndroidInjector<Fragment> fragmentDispatchingAndroidInjector;

	/**
	 * Passed to ViewModelProviders.of in getViewModel, so it must be injected before initViewModel
	 * is first called.
	 */
	@Inject
	ViewModelProvider.Factory viewModelFactory;
	/**
	 * Cached so that repeated initViewModel calls return one instance.
	 */
	private MainViewModel mainViewModel;
	
	@Override
	protected List<ButtonMenuType> getMenuData() {
		// A new list is built on each call. Every entry pairs a menu type with a label, and
		// selectable entries also carry two drawables.
		List<ButtonMenuType> menu = new ArrayList<>();
		// The profile entry is the only one created with a null label.
		menu.add(new ButtonMenuType(Enums.MENU_TYPE.PROFILE, null) {
			@Override
			public void onClick() {
				setToolbarText(R.string.profile_edit);
				showFragment(EditProfileFragment.class);
			}
		});
		menu.add(new SelectableMenuItem(Enums.MENU_TYPE.CLICKABLE_MESSAGE_COUNTER, getString(R.string.chats), R.drawable.mn_1, R.drawable.m_1) {
			@Override
			public void onClick() {
				setToolbarText(R.string.chats);
				showFragment(ChatFragment.class);
			}
		});
		menu.add(new SelectableMenuItem(Enums.MENU_TYPE.CLICKABLE, getString(R.string.familiarity), R.drawable.mn_2, R.drawable.m_2) {
			@Override
			public void onClick() {
				setToolbarText(R.string.familiarity);
				showFragment(RelationshipFragment.class);
			}
		});
		menu.add(new SelectableMenuItem(Enums.MENU_TYPE.CLICKABLE, getString(R.string.near), R.drawable.mn_3, R.drawable.m_3) {
			@Override
			public void onClick() {
				setToolbarText(R.string.near);
				showFragment(WhoNearFragment.class);
			}
		});
		menu.add(new SelectableMenuItem(Enums.MENU_TYPE.CLICKABLE, getString(R.string.groups), R.drawable.mn_4, R.drawable.m_4) {
			@Override
			public void onClick() {
				setToolbarText(R.string.groups);
				showFragment(GroupFragment.class);
			}
		});
		menu.add(new SelectableMenuItem(Enums.MENU_TYPE.CLICKABLE, getString(R.string.settings), R.drawable.mn_5, R.drawable.m_5) {
			@Override
			public void onClick() {
				setToolbarText(R.string.settings);
				showFragment(SettingsFragment.class);
			}
		});
		
		menu.add(new SelectableMenuItem(Enums.MENU_TYPE.CLICKABLE, getString(R.string.ref_cathegory_name), R.drawable.mn_6, R.drawable.m_6) {
			@Override
			public void onClick() {
				// Any exception while reading the current profile id or showing the fragment sends
				// the user to relogin instead of leaving the click handler.
				try {
					// The toolbar shows the commercial title, not the ref_cathegory_name label
					// used for the entry itself.
					setToolbarText(R.string.commercial);
					showFragment(ReferralFragment.getFragment(profileHelper.getCurrentProfileId()));
				} catch (Exception e) {
					relogin();
				}
			}
		});

		// This entry uses the BALANCE type instead of CLICKABLE, yet it still opens a fragment
		// like the others.
		menu.add(new SelectableMenuItem(Enums.MENU_TYPE.BALANCE, getString(R.string.coins), R.drawable.mn_7, R.drawable.m_7) {
			@Override
			public void onClick() {
				setToolbarText(R.string.coins);
				showFragment(FragmentCoins.class);
			}
		});

		// The BUTTON entries open separate activities rather than swapping fragments, so they set
		// no toolbar text.
		menu.add(new ButtonMenuType(Enums.MENU_TYPE.BUTTON, getString(R.string.up_anketa)) {
			@Override
			public void onClick() {
				startActivity(new Intent(getContext(), UpAnketActivity.class));
			}
		});
		menu.add(new ButtonMenuType(Enums.MENU_TYPE.BUTTON, getString(R.string.into_center_famil)) {
			@Override
			public void onClick() {
				startActivity(new Intent(getContext(), PhotoToTopActivity.class));
			}
		});
		menu.add(new ButtonMenuType(Enums.MENU_TYPE.BUTTON, getString(R.string.up_group)) {
			@Override
			public void onClick() {
				startActivity(new Intent(getContext(), UpGroupActivity.class));
			}
		});
		return menu;
	}

	@Override
	public AndroidInjector<Fragment> supportFragmentInjector() {
		return fragmentDispatchingAndroidInjector;
	}


	@Override
	protected BaseViewModel initViewModel() {
		// Only the first call goes through the provider; later calls reuse the cached model.
		mainViewModel = mainViewModel != null ? mainViewModel : getViewModel();
		return mainViewModel;
	}

	/**
	 * This method also stores the result in mainViewModel, so the assignment in initViewModel
	 * writes the same value again.
	 */
	private MainViewModel getViewModel() {
		this.mainViewModel = ViewModelProviders.of(this, viewModelFactory).get(MainViewModel.class);
		return mainViewModel;
	}

	@Override
	protected boolean canShowProgress(@Nullable RequestType type) {
		// Progress is shown only when the type is null or USER. Every other type, such as UPLOAD
		// or DELETE, runs without it.
		if(type == null) return true;
		if(type == RequestType.USER){
			return true;
		}
		return false;
	}

	@Override
	protected void handleErrorRequest(RequestType type, String message) {
		// Only UPLOAD failures reach the user, as a long toast with the message. DELETE, all other
		// types and a null type are dropped with no feedback.
		if(type != null) {
			switch (type) {
				case UPLOAD:
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					break;
				case DELETE:
					break;
			}
		}
	}

}
