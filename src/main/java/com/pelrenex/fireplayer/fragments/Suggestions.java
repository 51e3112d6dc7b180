/*
 * Shows recently added songs, suggested songs and suggested artists in one RecyclerView through
 * SuggestionsAdapter. The host context must implement SuggestionsListener and
 * HandleClicks.CustomClickItem, because onAttach casts it to both. On a fresh start the fragment
 * builds an adapter over empty lists and asks the host to loadSuggestions. The host later delivers
 * the data through setItems. The three lists are saved in onSaveInstanceState and read back in
 * onCreateView, so a re-created view reuses them instead of loading again.
 */
package com.pelrenex.fireplayer.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.adapters.SuggestionsAdapter;
import com.pelrenex.fireplayer.extras.Constants;
import com.pelrenex.fireplayer.extras.HandleClicks;
import com.pelrenex.fireplayer.extras.PArtists;
import com.pelrenex.fireplayer.extras.PSongs;

import java.util.ArrayList;

public class Suggestions extends Fragment {
	private SuggestionsListener mListener;
	private RecyclerView primaryRecycler;
	private HandleClicks.CustomClickItem customClickItem;

	private ArrayList<PArtists> suggestedArtists;
	private ArrayList<PSongs> recentlyAddedSongs;
	private ArrayList<PSongs> suggestedSongs;

	private SharedPreferences settingsPrefs;

	private SuggestionsAdapter suggestionsAdapter;

	public Suggestions() {
		// Required empty public constructor
	}

	public interface SuggestionsListener{
		void setItems(ArrayList<PSongs> mRecentSongs, ArrayList<PSongs> mContentsList,ArrayList<PArtists> mArtistsList);
		void loadSuggestions();
	}

	public static Fragment newInstance() {
		return new Suggestions();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_suggestions, container, false);

		// Theme, row style and the divider flag come from default shared preferences, falling back
		// to LIGHT_THEME, SQUARE_ALBUM_IMAGE and true, and all three are passed to the adapter.
		settingsPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		int theme = settingsPrefs.getInt("appliedTheme",Constants.LIGHT_THEME);
		int rowStyle = settingsPrefs.getInt("SongRowStyle", Constants.SQUARE_ALBUM_IMAGE);
		boolean showDivider = settingsPrefs.getBoolean("SHOW_DIVIDER",true);

		primaryRecycler = (RecyclerView)view.findViewById(R.id.primary_recycler_view);
		if(savedInstanceState==null){

			// With no saved state and no listener attached, no adapter or layout manager is set on
			// the recycler.
			if(mListener!=null){
				suggestedArtists = new ArrayList<>();
				suggestedSongs = new ArrayList<>();
				recentlyAddedSongs = new ArrayList<>();

				suggestionsAdapter = new SuggestionsAdapter(getActivity(),customClickItem,recentlyAddedSongs,
						suggestedSongs,suggestedArtists,theme,rowStyle,showDivider);
				primaryRecycler.setAdapter(suggestionsAdapter);
				primaryRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
				// Requested only after the adapter is attached, so data arriving through setItems
				// has an adapter to update.
				mListener.loadSuggestions();
			}

		}else{
			// These keys must match the ones written in onSaveInstanceState.
			suggestedArtists = savedInstanceState.getParcelableArrayList("Artists");
			recentlyAddedSongs = savedInstanceState.getParcelableArrayList("RecentlyAdded");
			suggestedSongs = savedInstanceState.getParcelableArrayList("Songs");


			suggestionsAdapter = new SuggestionsAdapter(getActivity(),customClickItem,recentlyAddedSongs,suggestedSongs,suggestedArtists,theme,rowStyle,showDivider);
			primaryRecycler.setAdapter(suggestionsAdapter);
			primaryRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
		}

		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof SuggestionsListener){
			mListener = (SuggestionsListener)context;
			// The cast runs only when the context is a SuggestionsListener. A host that implements
			// that but not CustomClickItem throws ClassCastException here.
			customClickItem = (HandleClicks.CustomClickItem)context;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Only the listener is cleared; customClickItem still refers to the previous host.
		mListener = null;
	}

	/**
	 * The fields are replaced so the next save captures the new lists. If the view has not been
	 * created yet, only the fields change, and a later fresh onCreateView replaces them with new
	 * empty lists.
	 */
	public void setItems(ArrayList<PSongs> mRecentSongs, ArrayList<PSongs> mContentsList,ArrayList<PArtists> mArtistsList){
		this.recentlyAddedSongs = mRecentSongs;
		this.suggestedSongs = mContentsList;
		this.suggestedArtists = mArtistsList;
		if(suggestionsAdapter!=null){
			suggestionsAdapter.setItems(mRecentSongs,mContentsList,mArtistsList);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelableArrayList("Artists",suggestedArtists);
		outState.putParcelableArrayList("RecentlyAdded",recentlyAddedSongs);
		outState.putParcelableArrayList("Songs",suggestedSongs);
	}
}
