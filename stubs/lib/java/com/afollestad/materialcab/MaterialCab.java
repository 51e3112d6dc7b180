// A stand-in for the library class com.afollestad.materialcab.MaterialCab, written for this
// project from its callers (MainActivity, AlbumActivity, ArtistActivity, GenreActivity,
// PlaylistActivity, PresetPlaylistActivity). It is a contextual toolbar built in code that takes
// the place of the layout's ViewStub (or is added into a ViewGroup) with the attach id.
package com.afollestad.materialcab;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

/**
 * Each setter stores its value and, once attach has built the toolbar on the first start, also
 * applies it to the toolbar, so values set before start take effect at attach. mActive records
 * whether the cab is open, and start and finish each put it back when the callback returns false.
 * saveState and restoreState carry the settings and the open flag in a nested Bundle under
 * KEY_STATE, and restoreState calls start again when the cab was open, which builds a fresh
 * toolbar on the new activity.
 */
public class MaterialCab {

    public interface Callback {
        boolean onCabCreated(MaterialCab cab, Menu menu);

        boolean onCabItemClicked(MenuItem item);

        boolean onCabFinished(MaterialCab cab);
    }

    private static final String KEY_STATE = "[materialcab_state]";

    private final AppCompatActivity mActivity;
    private final int mAttachId;
    private int mMenuRes;
    private int mPopupTheme;
    private int mCloseDrawableRes;
    private int mBackgroundColor;
    private boolean mBackgroundSet;
    private boolean mActive;
    private Toolbar mToolbar;
    private Callback mCallback;

    public MaterialCab(AppCompatActivity activity, int attachId) {
        mActivity = activity;
        mAttachId = attachId;
    }

    public MaterialCab setMenu(int menuRes) {
        mMenuRes = menuRes;
        return this;
    }

    public MaterialCab setPopupMenuTheme(int themeRes) {
        mPopupTheme = themeRes;
        if (mToolbar != null) mToolbar.setPopupTheme(themeRes);
        return this;
    }

    public MaterialCab setCloseDrawableRes(int drawableRes) {
        mCloseDrawableRes = drawableRes;
        if (mToolbar != null) mToolbar.setNavigationIcon(drawableRes);
        return this;
    }

    public MaterialCab setBackgroundColor(int color) {
        mBackgroundColor = color;
        mBackgroundSet = true;
        if (mToolbar != null) mToolbar.setBackgroundColor(color);
        return this;
    }

    /**
     * Shows the toolbar with the menu inflated afresh, after onCabCreated returns true. The first
     * start puts the toolbar in the place of the attach view.
     */
    public MaterialCab start(Callback callback) {
        mCallback = callback;
        if (mToolbar == null) attach();
        Menu menu = mToolbar.getMenu();
        menu.clear();
        if (mMenuRes != 0) mToolbar.inflateMenu(mMenuRes);
        mActive = true;
        if (mCallback.onCabCreated(this, menu)) {
            mToolbar.setVisibility(View.VISIBLE);
        } else {
            mActive = false;
        }
        return this;
    }

    /**
     * Hides the toolbar when onCabFinished returns true. Does nothing if the cab is not open.
     */
    public void finish() {
        if (!mActive) return;
        mActive = false;
        if (mCallback.onCabFinished(this)) {
            mToolbar.setVisibility(View.GONE);
        } else {
            mActive = true;
        }
    }

    public Menu getMenu() {
        return mToolbar != null ? mToolbar.getMenu() : null;
    }

    public void saveState(Bundle outState) {
        Bundle state = new Bundle();
        state.putInt("attachId", mAttachId);
        state.putInt("menuRes", mMenuRes);
        state.putInt("popupTheme", mPopupTheme);
        state.putInt("closeDrawableRes", mCloseDrawableRes);
        state.putBoolean("backgroundSet", mBackgroundSet);
        state.putInt("backgroundColor", mBackgroundColor);
        state.putBoolean("active", mActive);
        outState.putBundle(KEY_STATE, state);
    }

    /**
     * Builds the cab saved by saveState on the new activity, and starts it again if it was open.
     */
    public static MaterialCab restoreState(Bundle savedInstanceState, AppCompatActivity activity,
                                           Callback callback) {
        Bundle state = savedInstanceState.getBundle(KEY_STATE);
        MaterialCab cab = new MaterialCab(activity, state.getInt("attachId"));
        cab.mMenuRes = state.getInt("menuRes");
        cab.mPopupTheme = state.getInt("popupTheme");
        cab.mCloseDrawableRes = state.getInt("closeDrawableRes");
        cab.mBackgroundSet = state.getBoolean("backgroundSet");
        cab.mBackgroundColor = state.getInt("backgroundColor");
        cab.mCallback = callback;
        if (state.getBoolean("active")) cab.start(callback);
        return cab;
    }

    private void attach() {
        mToolbar = new Toolbar(new ContextThemeWrapper(mActivity,
                android.support.v7.appcompat.R.style.ThemeOverlay_AppCompat_Dark_ActionBar));
        if (mPopupTheme != 0) mToolbar.setPopupTheme(mPopupTheme);
        if (mCloseDrawableRes != 0) mToolbar.setNavigationIcon(mCloseDrawableRes);
        if (mBackgroundSet) mToolbar.setBackgroundColor(mBackgroundColor);
        mToolbar.setVisibility(View.GONE);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return mCallback.onCabItemClicked(item);
            }
        });
        View attachView = mActivity.findViewById(mAttachId);
        if (attachView instanceof ViewStub) {
            // Do what ViewStub.inflate does, with a view built in code.
            ViewStub stub = (ViewStub) attachView;
            ViewGroup parent = (ViewGroup) stub.getParent();
            int index = parent.indexOfChild(stub);
            mToolbar.setId(stub.getInflatedId() != View.NO_ID ? stub.getInflatedId() : mAttachId);
            ViewGroup.LayoutParams params = stub.getLayoutParams();
            parent.removeViewInLayout(stub);
            if (params != null) {
                parent.addView(mToolbar, index, params);
            } else {
                parent.addView(mToolbar, index);
            }
        } else {
            ((ViewGroup) attachView).addView(mToolbar, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
