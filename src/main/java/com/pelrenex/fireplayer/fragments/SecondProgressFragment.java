/*
 * Runs background workers with no UI of its own: loaders for albums, artists, genres, playlists,
 * preset playlists, the music manager, searchable content and suggestions, plus tasks that add
 * items to a playlist or prepare AI songs. Each start method builds a worker, stores it in a field
 * and runs it on a new Thread or calls its execute. Because the instance is retained across
 * activity re-creation, those fields survive. onAttach then hands the new Activity to each stored
 * worker, and onDetach tells each one to let go. Stop and length setters act only on a worker that
 * was already started; otherwise they do nothing.
 */
package com.pelrenex.fireplayer.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrenex.fireplayer.extras.PAlbums;
import com.pelrenex.fireplayer.extras.PArtists;
import com.pelrenex.fireplayer.extras.PGenres;
import com.pelrenex.fireplayer.extras.PSongs;
import com.pelrenex.fireplayer.tasks.PrepareAISongs;
import com.pelrenex.fireplayer.tasks.SuggestedArtistsTask;
import com.pelrenex.fireplayer.tasks.SuggestedSongsTask;
import com.pelrenex.fireplayer.threads.AddToPlaylistThread;
import com.pelrenex.fireplayer.threads.AlbumsProgressThread;
import com.pelrenex.fireplayer.threads.ArtistsProgressThread;
import com.pelrenex.fireplayer.threads.GenresProgressThread;
import com.pelrenex.fireplayer.threads.LoadSearchableContent;
import com.pelrenex.fireplayer.threads.LoadSuggestionsThread;
import com.pelrenex.fireplayer.threads.MusicManagerProgressThread;
import com.pelrenex.fireplayer.threads.PlaylistProgressThread;
import com.pelrenex.fireplayer.threads.PresetPlaylistProgressThread;

import java.util.ArrayList;

public class SecondProgressFragment extends Fragment {
	/**
	 * Shared by startSearchableThread and every progress start method, so it only ever refers to
	 * the most recently started of those threads.
	 */
	private Thread thread;
	private ArtistsProgressThread artistsThread;
	private AlbumsProgressThread albumsThread;
	private GenresProgressThread genresThread;
	private PlaylistProgressThread playlistThread;
	private PresetPlaylistProgressThread presetPlaylistThread;
	private MusicManagerProgressThread managerProgressThread;
	private LoadSearchableContent loadSearchableContent;
	/**
	 * Reused by all four add-to-playlist methods; each new call replaces this worker and its
	 * Thread reference. The earlier worker is not stopped.
	 */
	private AddToPlaylistThread addToPlaylist;
	private Thread addToPlaylistThread;
	private LoadSuggestionsThread loadSuggestions;
	private Thread suggestionsThread;
	private PrepareAISongs prepareAI;
	private SuggestedSongsTask suggestedSongsTask;
	private SuggestedArtistsTask suggestedArtistsTask;

	/**
	 * Returning null gives the fragment no view; it exists only to hold and reconnect the workers.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		return null;
	}

	/**
	 * The loadedSongs string is handed to the task unchanged.
	 */
	public void loadSuggestedSongs(Activity activity, String loadedSongs) {
		suggestedSongsTask = new SuggestedSongsTask(activity, loadedSongs);
		suggestedSongsTask.execute();
	}

	public void loadSuggestedArtists(Activity activity) {
		suggestedArtistsTask = new SuggestedArtistsTask(activity);
		suggestedArtistsTask.execute();
	}

	public void loadSuggestions(Activity activity){
		loadSuggestions = new LoadSuggestionsThread(activity);
		suggestionsThread = new Thread(loadSuggestions);
		suggestionsThread.start();
	}

	/**
	 * The activity is passed before the list here, the reverse of this method's parameter order.
	 */
	public void startPrepareAISongs(ArrayList<PSongs> mAddedSongs, Activity activity){
		prepareAI = new PrepareAISongs(activity,mAddedSongs);
		prepareAI.execute();
	}

	/**
	 * The string tag chooses which list the worker uses, and each add method pairs its tag with
	 * the matching setter. For example, "ADD_SONGS" goes with setSongs. The playlist id is
	 * forwarded as given.
	 */
	public void addSongsToPlaylist(Context context,ArrayList<PSongs> songsList, long id){
		addToPlaylist = new AddToPlaylistThread(context,"ADD_SONGS",id);
		addToPlaylist.setSongs(songsList);
		addToPlaylistThread = new Thread(addToPlaylist);
		addToPlaylistThread.start();
	}

	public void addArtistsToPlaylist(Context context,ArrayList<PArtists> artistsList, long id){
		addToPlaylist = new AddToPlaylistThread(context,"ADD_ARTISTS",id);
		addToPlaylist.setArtists(artistsList);
		addToPlaylistThread = new Thread(addToPlaylist);
		addToPlaylistThread.start();
	}

	public void addAlbumsToPlaylist(Context context,ArrayList<PAlbums> albumsList, long id){
		addToPlaylist = new AddToPlaylistThread(context,"ADD_ALBUMS",id);
		addToPlaylist.setAlbums(albumsList);
		addToPlaylistThread = new Thread(addToPlaylist);
		addToPlaylistThread.start();
	}

	public void addGenresToPlaylist(Context context,ArrayList<PGenres> genresList, long id){
		addToPlaylist = new AddToPlaylistThread(context,"ADD_GENRES",id);
		addToPlaylist.setGenres(genresList);
		addToPlaylistThread = new Thread(addToPlaylist);
		addToPlaylistThread.start();
	}

	public void startSearchableThread(Activity activity){
		loadSearchableContent = new LoadSearchableContent(activity);
		thread = new Thread(loadSearchableContent);
		thread.start();
	}

	/**
	 * The length is set before the Thread starts, so the worker has it from its first run. Later
	 * changes go through setAlbumsSongLength.
	 */
	public void startAlbumsThread(Activity activity,int length){
		albumsThread = new AlbumsProgressThread(activity);
		albumsThread.setSongLength(length);
		thread = new Thread(albumsThread);
		thread.start();
	}

	public void startArtistsThread(Activity activity,int length){
		artistsThread = new ArtistsProgressThread(activity);
		artistsThread.setSongLength(length);
		thread = new Thread(artistsThread);
		thread.start();
	}

	public void startGenresThread(Activity activity,int length){
		genresThread = new GenresProgressThread(activity);
		genresThread.setSongLength(length);
		thread = new Thread(genresThread);
		thread.start();
	}

	public void startPlaylistThread(Activity activity,int length){
		playlistThread = new PlaylistProgressThread(activity);
		playlistThread.setSongLength(length);
		thread = new Thread(playlistThread);
		thread.start();
	}

	public void startPresetPlaylistThread(Activity activity,int length){
		presetPlaylistThread = new PresetPlaylistProgressThread(activity);
		presetPlaylistThread.setSongLength(length);
		thread = new Thread(presetPlaylistThread);
		thread.start();
	}

	public void startManagerThread(Activity activity,int length){
		managerProgressThread = new MusicManagerProgressThread(activity);
		managerProgressThread.setSongLength(length);
		thread = new Thread(managerProgressThread);
		thread.start();
	}

	/**
	 * Each stop method calls the worker's own stop hook only if that worker was started at some
	 * point; before any start it does nothing.
	 */
	public void stopSearchableThread(){
		if(loadSearchableContent!=null){
			loadSearchableContent.stopThread();
		}
	}

	public void stopManagerThread(){
		if(managerProgressThread!=null){
			managerProgressThread.stop();
		}
	}

	public void stopGenresThread(){
		if(genresThread!=null){
			genresThread.stop();
		}
	}

	public void stopAlbumsThread(){
		if(albumsThread!=null){
			albumsThread.stop();
		}
	}

	public void stopArtistsThread(){
		if(artistsThread != null){
			artistsThread.stop();
		}
	}

	public void stopPlaylistThread(){
		if(playlistThread != null){
			playlistThread.stop();
		}
	}

	public void stopPresetPlaylistThread() {
		if(presetPlaylistThread != null){
			presetPlaylistThread.stop();
		}
	}

	/**
	 * The length is updated on a worker that is already running, and the call is ignored if none
	 * was started. The preset playlist worker has no such setter.
	 */
	public void setManagerSongLength(int songLength){
		if(managerProgressThread != null){
			managerProgressThread.setSongLength(songLength);
		}
	}

	public void setAlbumsSongLength(int songLength){
		if(albumsThread != null){
			albumsThread.setSongLength(songLength);
		}
	}

	public void setArtistsSongLength(int songLength){
		if(artistsThread != null){
			artistsThread.setSongLength(songLength);
		}
	}

	public void setGenresSongLength(int songLength){
		if(genresThread != null){
			genresThread.setSongLength(songLength);
		}
	}

	public void setPlaylistSongLength(int songLength){
		if(playlistThread != null){
			playlistThread.setSongLength(songLength);
		}
	}

	/**
	 * Runs again after each activity re-creation, because the instance is retained. The context is
	 * used only if it is an Activity. Every non-null worker except the add-to-playlist one
	 * receives it.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Activity activity = null;
		if(context instanceof Activity){
			activity = (Activity)context;
		}
		if(activity!=null){
			if(albumsThread!=null){
				albumsThread.onAttach(activity);
			}
			if(artistsThread!=null){
				artistsThread.onAttach(activity);
			}
			if(genresThread!=null){
				genresThread.onAttach(activity);
			}
			if(playlistThread!=null){
				playlistThread.onAttach(activity);
			}
			if(presetPlaylistThread!=null){
				presetPlaylistThread.onAttach(activity);
			}
			if(managerProgressThread!=null){
				managerProgressThread.onAttach(activity);
			}
			if(loadSearchableContent!=null){
				loadSearchableContent.onAttach(activity);
			}
			if(prepareAI!=null){
				prepareAI.onAttach(activity);
			}
			if(loadSuggestions!=null){
				loadSuggestions.onAttach(activity);
			}
			if(suggestedArtistsTask!=null){
				suggestedArtistsTask.onAttach(activity);
			}
			if(suggestedSongsTask!=null){
				suggestedSongsTask.onAttach(activity);
			}
		}
	}

	/**
	 * Covers the same set of workers as onAttach, so each one that received an Activity is told it
	 * is gone.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		if(albumsThread!=null){
			albumsThread.onDetach();
		}
		if(artistsThread!=null){
			artistsThread.onDetach();
		}
		if(genresThread!=null){
			genresThread.onDetach();
		}
		if(playlistThread!=null){
			playlistThread.onDetach();
		}
		if(presetPlaylistThread!=null){
			presetPlaylistThread.onDetach();
		}
		if(managerProgressThread!=null){
			managerProgressThread.onDetach();
		}
		if(loadSearchableContent!=null){
			loadSearchableContent.onDetach();
		}
		if(prepareAI!=null){
			prepareAI.onDetach();
		}
		if(loadSuggestions!=null){
			loadSuggestions.onDetach();
		}
		if(suggestedArtistsTask!=null){
			suggestedArtistsTask.onDetach();
		}
		if(suggestedSongsTask!=null){
			suggestedSongsTask.onDetach();
		}
	}


	/**
	 * Retaining the instance keeps every worker reference alive across configuration changes. That
	 * is what lets onAttach reconnect them to the new Activity.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);
	}
}
