/*
 * Feeds a RecyclerView one flat list built from three server lists in pData: a title row and the
 * favourite servers, a title row and the fastest entries, then a title row and the available
 * servers. getItemViewType, getServerItem and getServerPosition each map a flat adapter position
 * onto these sections from the current list sizes, so they must stay in step with getItemCount.
 * onBindViewHolder sends each row to a make* method that fills the holder and attaches click
 * handlers, and text taps report the index inside the row's section to the
 * ServerListEventListener. Favourite state lives in the "user_info" shared preferences under the
 * key nServerTab + "_" + server name. Star taps edit both that store and the lists in pData, then
 * rebind everything.
 */
package com.zalrotia.client.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrotia.client.R;
import com.zalrotia.client.model.FastestServerItem;
import com.zalrotia.client.model.RecyclerServerItem;
import com.zalrotia.client.model.ServerItem;

public class RecyclerViewServerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final String TAG = "ListAdapter_Events";
	private boolean debug = false;
	/**
	 * View-type codes 0 to 5, returned by getItemViewType and matched in onCreateViewHolder and
	 * onBindViewHolder; they must stay distinct, since each one selects a layout.
	 */
	public static int ROW_FAVORITE_TITLE 	= 0; 
	public static int ROW_FAVORITE 			= ROW_FAVORITE_TITLE + 1;
	public static int ROW_AVAILABLE_TITLE 	= ROW_FAVORITE + 1;
	public static int ROW_AVAILABLE 		= ROW_AVAILABLE_TITLE + 1;
	public static int ROW_FASTEST_TITLE 	= ROW_AVAILABLE + 1;
	public static int ROW_FASTEST 			= ROW_FASTEST_TITLE + 1;
	
	public SharedPreferences spGlobal;
	public SharedPreferences.Editor edGlobal;

	/**
	 * The adapter keeps this reference and star taps add to and remove from its lists in place, so
	 * the caller's lists change too.
	 */
	private RecyclerServerItem pData;
	/**
	 * Prefix of every favourite key, so each tab keeps its own favourites; for example, tab 2 and
	 * server "A" give the key "2_A".
	 */
	private int nServerTab;
	private Context context;
	ServerListEventListener listener;

	/**
	 * Each callback receives the index inside its own section list, not the adapter position.
	 */
	public interface ServerListEventListener {
		void onClickFastestServer(int position);
		void onClickAvailableServer(int position);
		void onClickFavoriteServer(int position);
	}

	public RecyclerViewServerListAdapter(Context context, RecyclerServerItem data, int nServerTab, ServerListEventListener listener) {
		this.pData = data;
		this.context = context;
		this.listener = listener;
		this.nServerTab = nServerTab;
		
		// The single editor taken here is reused by every star click for the adapter's lifetime.
		spGlobal = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		edGlobal = spGlobal.edit();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	
		// Favourite and available rows share the itemserver layout and AvailableHolder; they
		// differ only in how onBindViewHolder fills them.
		if (viewType == ROW_AVAILABLE_TITLE || viewType == ROW_FAVORITE_TITLE || viewType == ROW_FASTEST_TITLE) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemservertitle, parent, false);
			return new TitleHolder(v);
		} else if (viewType == ROW_AVAILABLE || viewType == ROW_FAVORITE){
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemserver, parent, false);
			return new AvailableHolder(v);
		} else if (viewType == ROW_FASTEST) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fastest, parent, false);
			return new FastestHolder(v);
		}
		
		// Reached only for a view type outside the six codes.
		throw new RuntimeException("Could not inflate layout");
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

	    if (holder instanceof TitleHolder) {
	        TitleHolder titleHolder = (TitleHolder) holder;
	        // A title row stays in the list even when its section is empty and is hidden with GONE
	        // instead, so getItemCount and the position maths need no special case.
	        if (getItemViewType(position) == ROW_FAVORITE_TITLE) {
	        	titleHolder.txtTitle.setText("Favourites");
	        	
	        	if(pData.pFavoriteServers.size()== 0) {
            		titleHolder.txtTitle.setVisibility(View.GONE);
            	} else {
            		titleHolder.txtTitle.setVisibility(View.VISIBLE);
            	}
	        }
	        else if (getItemViewType(position) == ROW_AVAILABLE_TITLE) {
	        	titleHolder.txtTitle.setText("Available Servers");
	        	
	        	if(pData.pAvailableServers.size() == 0) {
	        		titleHolder.txtTitle.setVisibility(View.GONE);
            	} else {
            		titleHolder.txtTitle.setVisibility(View.VISIBLE);
            	}
	        }
	        else if (getItemViewType(position) == ROW_FASTEST_TITLE) {
	        	titleHolder.txtTitle.setText("Fastest");
	        	if(pData.pFastestServers.size() == 0) {
	        		titleHolder.txtTitle.setVisibility(View.GONE);
	        	} else {
	        		titleHolder.txtTitle.setVisibility(View.VISIBLE);
	        	}
	        }
	    } else if (holder instanceof AvailableHolder){
	        AvailableHolder cellHolder = (AvailableHolder) holder;
	        
	        if(getItemViewType(position) == ROW_AVAILABLE) {
	        	makeAvailableServer(cellHolder, position);
	        }
	        else if (getItemViewType(position) == ROW_FAVORITE) {
	        	makeFavoriteServer(cellHolder, position);
	        }
	    } else if (holder instanceof FastestHolder) {
	    	FastestHolder fastestHolder = (FastestHolder) holder;
	    	makeFastestServer(fastestHolder, position);
	    }
	}

	private void makeFastestServer(FastestHolder fastestHolder, final int position) {

		// The cast holds because getServerItem returns an entry of pFastestServers for every
		// ROW_FASTEST position.
		final FastestServerItem fastestServerItem = (FastestServerItem) getServerItem(position);
		fastestHolder.txtFastest.setText(fastestServerItem.title);
		fastestHolder.imgFastest.setImageDrawable(context.getResources().getDrawable(fastestServerItem.resourceId));
		
		fastestHolder.txtFastest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// position is the value captured at bind time; getServerPosition turns it into the
				// index inside pFastestServers using the list sizes at click time.
				listener.onClickFastestServer(getServerPosition(position));
			}
		});
		
	}
	
	private void makeFavoriteServer(AvailableHolder cellHolder, final int position) {
		final ServerItem serverItem = (ServerItem)getServerItem(position);
		
		try {
			// server_attr2 is read as a used percentage, so "35" gives 65 free, a yellow badge and
			// "65%"; 90 or more free is green and below 50 is red.
			double nPercentFree = 100 - Double.parseDouble(serverItem.server_attr2);
			cellHolder.linearServerAttr.setVisibility(View.VISIBLE);
			if(nPercentFree >= 90.0) {
				cellHolder.linearServerAttr.setBackgroundColor(Color.parseColor("#1D9016")); // Green
			} else if (nPercentFree >= 50.0) {
				cellHolder.linearServerAttr.setBackgroundColor(Color.parseColor("#FDBB2F")); // Yellow
			} else {
				cellHolder.linearServerAttr.setBackgroundColor(Color.parseColor("#FF003F")); // Red
			}
			// A negative used value such as "-5" gives 105 free: the badge stays green but shows
			// "-" and hides the free label.
			if((int)nPercentFree > 100) {
				cellHolder.txtServerPercent.setText("-");
				cellHolder.txtServerFree.setVisibility(View.GONE);
			} else {
				cellHolder.txtServerPercent.setText((int)nPercentFree + "%");
				cellHolder.txtServerFree.setVisibility(View.VISIBLE);
			}
		} catch (NumberFormatException e) {
			// Only this path hides the badge; a parsed value shows it again on a recycled holder.
			cellHolder.linearServerAttr.setVisibility(View.GONE);
		}
		
		// Stripes alternate by index inside the section, not by adapter position, so each section
		// starts with a white row.
		if(getServerPosition(position) % 2 == 0) {
			cellHolder.linearBackground.setBackgroundColor(Color.WHITE);
		} else {
			cellHolder.linearBackground.setBackgroundColor(Color.parseColor("#F7F7F7"));
		}
		
		// Every row in this section is drawn with a checked star.
		int resourceId = context.getResources().getIdentifier("drawable/icon_favorite_checked", null, context.getPackageName());
		cellHolder.imgFavorite.setImageResource(resourceId);
		// The flag is hidden at the start of each bind so a recycled holder never keeps the
		// previous row's flag; it reappears only if flagName resolves to a drawable, and a null
		// flagName shows the unknown drawable.
		cellHolder.imgViewFlag.setVisibility(View.GONE);
		if(serverItem.flagName != null) {
			int flagResourceId = context.getResources().getIdentifier(serverItem.flagName, "drawable", context.getPackageName());
			if(flagResourceId != 0) {
            	cellHolder.imgViewFlag.setVisibility(View.VISIBLE);
				cellHolder.imgViewFlag.setImageResource(context.getResources().getIdentifier("drawable/" + serverItem.flagName, null, context.getPackageName()));
			}
        } else {
        	cellHolder.imgViewFlag.setVisibility(View.VISIBLE);
			cellHolder.imgViewFlag.setImageResource(context.getResources().getIdentifier("drawable/unknown", null, context.getPackageName()));
        }
       
        final String server = serverItem.server_name;
		cellHolder.txtCountry.setText(server);
		
		cellHolder.imgFavorite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Clearing the preference and removing from pFavoriteServers go together;
				// otherwise makeAvailableServer would show a star state that disagrees with the
				// favourite list.
				edGlobal.putBoolean(nServerTab + "_" + server, false);
				edGlobal.commit();
				// getServerPosition runs before the remove, against the current favourite count,
				// so it yields this row's index; adapter position 2 with two favourites removes
				// index 1.
				pData.pFavoriteServers.remove(getServerPosition(position));
				
				// Drop the "Fastest Favourite" entry once no favourites are left
				int nFav = pData.pFavoriteServers.size();
				int nFastest = pData.pFastestServers.size();
            	// Removes whatever sits at index 1 of pFastestServers; this matches the entry
            	// appended in makeAvailableServer only when that list held exactly one entry
            	// before the append.
            	if(nFav == 0 && nFastest > 1) {
            		pData.pFastestServers.remove(1);
            	}
				// A full rebind is needed because later positions shift by one and every click
				// handler's captured position must be refreshed.
				notifyDataSetChanged();
			}
		});
		

		cellHolder.txtCountry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onClickFavoriteServer(getServerPosition(position));
			}
		});
	}
	
	private void makeAvailableServer(final AvailableHolder cellHolder, final int position){
		final ServerItem serverItem = (ServerItem)getServerItem(position);
		
		try {
			double nPercentFree = 100 - Double.parseDouble(serverItem.server_attr2);
			cellHolder.linearServerAttr.setVisibility(View.VISIBLE);
			if(nPercentFree >= 90.0) {
				cellHolder.linearServerAttr.setBackgroundColor(Color.parseColor("#1D9016")); // Green
			} else if (nPercentFree >= 50.0) {
				cellHolder.linearServerAttr.setBackgroundColor(Color.parseColor("#FDBB2F")); // Yellow
			} else {
				cellHolder.linearServerAttr.setBackgroundColor(Color.parseColor("#FF003F")); // Red
			}
			
			if((int)nPercentFree > 100) {
				cellHolder.txtServerPercent.setText("-");
				cellHolder.txtServerFree.setVisibility(View.GONE);
			} else {
				cellHolder.txtServerPercent.setText((int)nPercentFree + "%");
				cellHolder.txtServerFree.setVisibility(View.VISIBLE);
			}
		} catch (NumberFormatException e) {
			// Hides the whole badge; a later bind of this holder with a parseable value makes it
			// visible again.
			cellHolder.linearServerAttr.setVisibility(View.GONE);
		}
		
		if(getServerPosition(position) % 2 == 0) {
			cellHolder.linearBackground.setBackgroundColor(Color.WHITE);
		} else {
			cellHolder.linearBackground.setBackgroundColor(Color.parseColor("#F7F7F7"));
		}
		
        final String server = serverItem.server_name;
        // The star is chosen from the stored preference, not from membership in pFavoriteServers.
        boolean bFlag = spGlobal.getBoolean(nServerTab + "_" + server, false);

        if(!bFlag) {
        	int resourceId = context.getResources().getIdentifier("drawable/icon_favorite_unchecked", null, context.getPackageName());
    		cellHolder.imgFavorite.setImageResource(resourceId);
        } else {
        	int resourceId = context.getResources().getIdentifier("drawable/icon_favorite_checked", null, context.getPackageName());
    		cellHolder.imgFavorite.setImageResource(resourceId);
        }
		cellHolder.imgFavorite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				boolean bFlag = spGlobal.getBoolean(nServerTab + "_" + server, false);
				// An already favourited server is ignored, so a star tap here can only add;
				// removal happens through the favourite row's star.
				if(bFlag) return;

				edGlobal.putBoolean(nServerTab + "_" + server, true);
				edGlobal.commit();
				int resourceId = context.getResources().getIdentifier("drawable/icon_favorite_checked", null, context.getPackageName());
				cellHolder.imgFavorite.setImageResource(resourceId);
				// The same ServerItem object is added, so it then appears both among favourites
				// and among available servers.
				pData.pFavoriteServers.add(serverItem);

				// First favourite added: offer the "Fastest Favourite" entry
				int nFav = pData.pFavoriteServers.size();
				// Both tests reduce to the list now holding exactly one entry, meaning this tap
				// created the first favourite; the new entry is appended at the end of
				// pFastestServers.
				if(nFav > 0 && pData.pFavoriteServers.size() == 1) {
					FastestServerItem fastItem = new FastestServerItem();
					fastItem.title = "Fastest Favourite";
					fastItem.resourceId = R.drawable.fastest_favorite;
					pData.pFastestServers.add(fastItem);
				}
				
				notifyDataSetChanged();
			}
		});

		cellHolder.imgViewFlag.setVisibility(View.GONE);
		if(serverItem.flagName != null) {
			int flagResourceId = context.getResources().getIdentifier(serverItem.flagName, "drawable", context.getPackageName());
			if(flagResourceId != 0) {
				cellHolder.imgViewFlag.setVisibility(View.VISIBLE);
				cellHolder.imgViewFlag.setImageResource(context.getResources().getIdentifier("drawable/" + serverItem.flagName, null, context.getPackageName()));
			}
        } else {
        	cellHolder.imgViewFlag.setVisibility(View.VISIBLE);
			cellHolder.imgViewFlag.setImageResource(context.getResources().getIdentifier("drawable/unknown", null, context.getPackageName()));
        }
		cellHolder.txtCountry.setText(server);
		

		cellHolder.txtCountry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reports the index inside pAvailableServers; adapter position 6 with two
				// favourites and one fastest entry gives 0.
				listener.onClickAvailableServer(getServerPosition(position));
			}
		});
		
	}

	public static class TitleHolder  extends RecyclerView.ViewHolder{
		public TextView txtTitle;
	    public TitleHolder(View itemView) {
	        super(itemView);
	        this.txtTitle  = (TextView) itemView.findViewById(R.id.txtTitle);
	    }
	}
	
	/**
	 * Caches the views of the itemserver layout, which favourite and available rows share.
	 */
	public static class AvailableHolder extends RecyclerView.ViewHolder{
		public ImageView imgViewFlag;
		public TextView txtCountry;
		public ImageView imgFavorite;
		public LinearLayout linearBackground;
		public LinearLayout linearServerAttr;
		public TextView txtServerPercent;
		public TextView txtServerFree;
		
	    public AvailableHolder(View itemView) {
	        super(itemView);
        	this.imgViewFlag = (ImageView)itemView.findViewById(R.id.imgViewFlag);
        	this.txtCountry = (TextView)itemView.findViewById(R.id.txtViewCountryName);
        	this.imgFavorite = (ImageView)itemView.findViewById(R.id.imgFavorite);
        	this.linearBackground = (LinearLayout)itemView.findViewById(R.id.linearBackground);
        	this.linearServerAttr = (LinearLayout)itemView.findViewById(R.id.linearServerAttr);
        	this.txtServerPercent = (TextView)itemView.findViewById(R.id.txt_server_percent);
        	this.txtServerFree = (TextView)itemView.findViewById(R.id.txt_server_free);
			
		}
	}
	
	public static class FastestHolder extends RecyclerView.ViewHolder {
		public ImageView imgFastest;
		public TextView txtFastest;
		
		public FastestHolder(View itemView) {
	        super(itemView);
	        this.imgFastest = (ImageView)itemView.findViewById(R.id.imgFastest);
	        this.txtFastest = (TextView)itemView.findViewById(R.id.txtViewFastest);
		}
	}

	@Override
    public int getItemCount() {
    	// With 2 favourites, 1 fastest and 4 available there are 10 rows: 0 favourite title, 1-2
    	// favourites, 3 fastest title, 4 fastest, 5 available title, 6-9 available.
    	int nFav = pData.pFavoriteServers.size();
    	int nFastest = pData.pFastestServers.size();
        // Three extra rows for the section titles
        return nFav + pData.pAvailableServers.size() + nFastest + 3;
    }

	@Override
    public int getItemViewType(int position) {
	
		int nFav = pData.pFavoriteServers.size();
		int nFastest = pData.pFastestServers.size();
		
		// Each test relies on the earlier ones having ruled out smaller positions; with no
		// favourites, position 1 is the fastest title because position <= 0 is false.
		if(position == 0) return ROW_FAVORITE_TITLE;
		if(position <= nFav) return ROW_FAVORITE;
		
		if(position == nFav + 1) return ROW_FASTEST_TITLE;
		if(position <= nFav + nFastest + 1) return ROW_FASTEST;
		
		if(position == nFav + nFastest + 2) return ROW_AVAILABLE_TITLE;
			
       return ROW_AVAILABLE;
    }
	
	/**
	 * Returns null for the three title positions and otherwise the list entry, which callers cast
	 * by the row's view type; with nFav 2 and nFastest 1, position 4 gives pFastestServers.get(0)
	 * and position 6 gives pAvailableServers.get(0).
	 */
	public Object getServerItem(int nPosition) {
		int nFav = pData.pFavoriteServers.size();
		int nFastest = pData.pFastestServers.size();
		
		
		if(nPosition == 0) return null;
		if(nPosition <= nFav) {
			return pData.pFavoriteServers.get(nPosition - 1);
		}
		
		if(nPosition == nFav + 1) {
			return null;
		}
			
		if(nPosition <= nFav + nFastest + 1) {
			return pData.pFastestServers.get(nPosition - nFav - 2);
		}
		
		if(nPosition ==  nFav + nFastest + 2) return null;
		
		return pData.pAvailableServers.get(nPosition - nFav - nFastest - 3);
	}
	
	/**
	 * Uses the same section boundaries as getServerItem but returns the index inside the section
	 * instead of the item, and 0 for title rows; listener callbacks, favourite removal and stripe
	 * colouring use this value.
	 */
	public int getServerPosition(int nPosition) {
		int nFav = pData.pFavoriteServers.size();
		int nFastest = pData.pFastestServers.size();
		
		if(nPosition == 0) return 0;
		if(nPosition <= nFav) {
			return nPosition - 1;
		}
		
		if(nPosition == nFav + 1) return 0;
			
		if(nPosition <= nFav + nFastest + 1) {
			return nPosition - nFav - 2;
		}
		
		if(nPosition == nFav + nFastest + 2) return 0;
		
		// With nFav 2 and nFastest 1, position 9 gives 9 - 2 - 1 - 3 = 3, the last available
		// server.
		return nPosition - nFav - nFastest - 3;		
	}
}
