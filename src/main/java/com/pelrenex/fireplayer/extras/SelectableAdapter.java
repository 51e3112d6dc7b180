package com.pelrenex.fireplayer.extras;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final static String TAG = SelectableAdapter.class.getSimpleName();

    private Gson gson = new Gson();

    private ArrayList<PSongs> songsForPlaylist = new ArrayList<>();
    private ArrayList<PArtists> artistsForPlaylist = new ArrayList<>();
    private ArrayList<PAlbums> albumsForPlaylist = new ArrayList<>();
    private ArrayList<PGenres> genresForPlaylist = new ArrayList<>();

    private ArrayList<PSongs> songsToRemove = new ArrayList<>();
    private ArrayList<PAlbums> albumsToRemove = new ArrayList<>();
    private ArrayList<Playlist> playlistsToRemove = new ArrayList<>();

    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    /**
     * Indicates if the item at position position is selected
     * @param position Position of the item to check
     * @return true if the item is selected, false otherwise
     */
    public boolean isSelected(int position) {
        return getSelectedItems().contains(position);
    }

    /**
     * Toggle the selection status of the item at a given position
     * @param position Position of the item to toggle the selection status for
     */
    public void musicToggleSelection(int position, List<PSongs> musicObjects, Context context) {
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
            try{
                if(songsToRemove.contains(musicObjects.get(position))){
                    songsToRemove.remove(musicObjects.get(position));
                }
                if(songsForPlaylist.contains(musicObjects.get(position))){
                    songsForPlaylist.remove(musicObjects.get(position));
                }
            }catch (Exception e){
                Log.d("RivalsFirePlayer", e.getMessage());
            }
        } else {
            selectedItems.put(position, true);
            songsToRemove.add(musicObjects.get(position));
            songsForPlaylist.add(musicObjects.get(position));
        }
        notifyItemChanged(position);
    }

    /**
     * Toggle the selection status of the item at a given position
     * @param position Position of the item to toggle the selection status for
     */
    public void artistsToggleSelection(int position, List<PArtists> artistsObjects, Context context) {
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
            try{
                if(artistsForPlaylist.contains(artistsObjects.get(position))){
                    artistsForPlaylist.remove(artistsObjects.get(position));
                }
            }catch (Exception e){
                Log.d("RivalsFirePlayer", e.getMessage());
            }
        } else {
            selectedItems.put(position, true);
            artistsForPlaylist.add(artistsObjects.get(position));
        }
        notifyItemChanged(position);
    }

    /**
     * Toggle the selection status of the item at a given position
     * @param position Position of the item to toggle the selection status for
     */
    public void albumsToggleSelection(int position, List<PAlbums> albumsObjects, Context context) {
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
            try{
                if(albumsToRemove.contains(albumsObjects.get(position))){
                    albumsToRemove.remove(albumsObjects.get(position));
                }
                if(albumsForPlaylist.contains(albumsObjects.get(position))){
                    albumsForPlaylist.remove(albumsObjects.get(position));
                }
            }catch (Exception e){
                Log.d("RivalsFirePlayer", e.getMessage());
            }
        } else {
            selectedItems.put(position, true);
            albumsToRemove.add(albumsObjects.get(position));
            albumsForPlaylist.add(albumsObjects.get(position));
        }
        notifyItemChanged(position);
    }

    /**
     * Toggle the selection status of the item at a given position
     * @param position Position of the item to toggle the selection status for
     */
    public void genresToggleSelection(int position, List<PGenres> genresObjects, Context context) {
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
            try{
                if(genresForPlaylist.contains(genresObjects.get(position))){
                    genresForPlaylist.remove(genresObjects.get(position));
                }
            }catch (Exception e){
                Log.d("RivalsFirePlayer", e.getMessage());
            }
        } else {
            selectedItems.put(position, true);
            genresForPlaylist.add(genresObjects.get(position));
        }
        notifyItemChanged(position);
    }

    /**
     * Toggle the selection status of the item at a given position
     * @param position Position of the item to toggle the selection status for
     */
    public void playlistsToggleSelection(int position, List<Playlist> playlistsObjects, Context context) {
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
            try{
                if(playlistsToRemove.contains(playlistsObjects.get(position))){
                    playlistsToRemove.remove(playlistsObjects.get(position));
                }
            }catch (Exception e){
                Log.d("RivalsFirePlayer", e.getMessage());
            }
        } else {
            selectedItems.put(position, true);
            playlistsToRemove.add(playlistsObjects.get(position));
        }
        notifyItemChanged(position);
    }

    /**
     * Clear the selection status for all items
     */
    public void clearSelection() {
        List<Integer> selection = getSelectedItems();
        selectedItems.clear();
        for (Integer i : selection) {
            notifyItemChanged(i);
        }
    }

    /**
     * Count the selected items
     * @return Selected items count
     */
    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Indicates the list of selected items
     * @return List of selected item positions
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items =
                new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); ++i) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    public ArrayList<PSongs> getSongsForPlaylist() {
        return songsForPlaylist;
    }

    public ArrayList<PArtists> getArtistsForPlaylist() {
        return artistsForPlaylist;
    }

    public ArrayList<PAlbums> getAlbumsForPlaylist() {
        return albumsForPlaylist;
    }

    public ArrayList<PGenres> getGenresForPlaylist() {
        return genresForPlaylist;
    }

    public void setSongsForPlaylist(ArrayList<PSongs> songsForPlaylist) {
        this.songsForPlaylist = songsForPlaylist;
    }

    public void setArtistsForPlaylist(ArrayList<PArtists> artistsForPlaylist) {
        this.artistsForPlaylist = artistsForPlaylist;
    }

    public void setAlbumsForPlaylist(ArrayList<PAlbums> albumsForPlaylist) {
        this.albumsForPlaylist = albumsForPlaylist;
    }

    public void setGenresForPlaylist(ArrayList<PGenres> genresForPlaylist) {
        this.genresForPlaylist = genresForPlaylist;
    }

    public ArrayList<PSongs> getSongsToRemove() {
        return songsToRemove;
    }

    public void setSongsToRemove(ArrayList<PSongs> songsToRemove) {
        this.songsToRemove = songsToRemove;
    }

    public ArrayList<PAlbums> getAlbumsToRemove() {
        return albumsToRemove;
    }

    public void setAlbumsToRemove(ArrayList<PAlbums> albumsToRemove) {
        this.albumsToRemove = albumsToRemove;
    }

    public ArrayList<Playlist> getPlaylistsToRemove() {
        return playlistsToRemove;
    }

    public void setPlaylistsToRemove(ArrayList<Playlist> playlistsToRemove) {
        this.playlistsToRemove = playlistsToRemove;
    }
}
