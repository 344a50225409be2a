/*
 * Feeds a RecyclerView with one list made of three sections in a fixed order: favourite servers,
 * fastest servers, then available countries, each led by a title row. getItemViewType,
 * getServerItem and getServerPosition map an adapter position to a section in the same way, using
 * the current sizes of the lists in the shared RecyclerCountryItem. Because of that, the lists
 * must not change without a notifyDataSetChanged call. onBindViewHolder sends each holder to a
 * make method that fills its views and attaches click handlers, which report the index within the
 * section to the CountryListEventListener. Unfavouriting a server edits the lists and the
 * "user_info" preferences directly.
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
import com.zalrotia.client.model.CountryItem;
import com.zalrotia.client.model.FastestServerItem;
import com.zalrotia.client.model.RecyclerCountryItem;
import com.zalrotia.client.model.ServerItem;

public class RecyclerViewCountryListAdapter
		extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final String TAG = "ListAdapter_Events";
	private boolean debug = false;

	/**
	 * Section lists are read on every position lookup. The favourite click handler removes entries
	 * from them in place, so the object passed to the constructor sees those removals too.
	 */
	private RecyclerCountryItem pData;
	/**
	 * Tab number used as the prefix of the per-server favourite key written to preferences.
	 */
	private int nServerTab;
	private Context context;
	/**
	 * Preferences file "user_info" opened in private mode. edGlobal is its editor, created once in
	 * the constructor and reused by every unfavourite click.
	 */
	public SharedPreferences spGlobal;
	public SharedPreferences.Editor edGlobal;
	CountryListEventListener listener;

	/**
	 * View type codes returned by getItemViewType and matched in onCreateViewHolder. The three
	 * title types share one layout and holder.
	 */
	static public int ROW_FAVORITE_TITLE = 0;
	static public int ROW_FAVORITE = 1;
	static public int ROW_AVAILABLE_TITLE = 2;
	static public int ROW_AVAILABLE = 3;
	static public int ROW_FASTEST_TITLE = 4;
	static public int ROW_FASTEST = 5;

	public RecyclerViewCountryListAdapter(Context context,
			RecyclerCountryItem data, int nServerTab, CountryListEventListener listener) {
		super();
		this.pData = data;
		this.nServerTab = nServerTab;
		this.context = context;
		this.listener = listener;
		spGlobal = context.getSharedPreferences("user_info", context.MODE_PRIVATE);
		edGlobal = spGlobal.edit();
	}

	/**
	 * Click callbacks for the three data sections. Each position argument is the index inside that
	 * section's list, from getServerPosition, not the adapter position.
	 */
	public interface CountryListEventListener {
		void onClickFavoriteServer(int position);

		void onClickAvailableCountry(int position);

		void onClickFastestServer(int position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		// All three title types use the same layout; onBindViewHolder picks the text by asking
		// getItemViewType again.
		if (viewType == ROW_FAVORITE_TITLE || viewType == ROW_AVAILABLE_TITLE
				|| viewType == ROW_FASTEST_TITLE) {
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.itemservertitle, parent, false);
			return new TitleHolder(v);
		} else if (viewType == ROW_FAVORITE) {
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.itemserver, parent, false);
			return new FavoriteHolder(v);
		} else if (viewType == ROW_AVAILABLE) {
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.itemcountry, parent, false);
			return new CountryHolder(v);
		} else if (viewType == ROW_FASTEST) {
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_fastest, parent, false);
			return new FastestHolder(v);
		}
		// Reached only for a viewType outside the six row codes.
		throw new RuntimeException("Could not inflate layout");
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof TitleHolder) {
			TitleHolder vh = (TitleHolder) holder;
			// A title row is counted in getItemCount even when its section is empty; only its text
			// is set to GONE.
			if (getItemViewType(position) == ROW_FAVORITE_TITLE) {
				vh.txtTitle.setText("Favourites");

				if (pData.pFavoriteServers.size() == 0) {
					vh.txtTitle.setVisibility(View.GONE);
				} else {
					vh.txtTitle.setVisibility(View.VISIBLE);
				}
			} else if (getItemViewType(position) == ROW_AVAILABLE_TITLE) {
				vh.txtTitle.setText("Available Countries");

				if (pData.pAvailableCountry.size() == 0) {
					vh.txtTitle.setVisibility(View.GONE);
				} else {
					vh.txtTitle.setVisibility(View.VISIBLE);
				}
			} else if (getItemViewType(position) == ROW_FASTEST_TITLE) {
				vh.txtTitle.setText("Fastest");

				if (pData.pFastestServers.size() == 0) {
					vh.txtTitle.setVisibility(View.GONE);
				} else {
					vh.txtTitle.setVisibility(View.VISIBLE);
				}
			}

		} else if (holder instanceof FavoriteHolder) {
			makeFavoriteServer((FavoriteHolder) holder, position);
		} else if (holder instanceof FastestHolder) {
			makeFastestServer((FastestHolder) holder, position);
		} else if (holder instanceof CountryHolder) {
			makeAvailableCountry((CountryHolder) holder, position);
		}
	}

	private void makeFastestServer(FastestHolder vh, final int position) {
		// The cast holds because this method is only called for FastestHolder rows, whose
		// positions map into pFastestServers.
		final FastestServerItem serverItem = (FastestServerItem) getServerItem(position);

		vh.txtFastest.setText(serverItem.title);

		vh.imgFastest.setImageDrawable(context.getResources().getDrawable(serverItem.resourceId));

		vh.txtFastest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Position was captured at bind time, but the section index is computed at click
				// time from the current list sizes.
				listener.onClickFastestServer(getServerPosition(position));
			}
		});
	}

	private void makeFavoriteServer(FavoriteHolder vh, final int position) {
		final ServerItem serverItem = (ServerItem) getServerItem(position);

		try {
            // The attribute is parsed as a number and subtracted from 100. For example "30" gives
            // 70, which falls in the 50 to 89 band, and 70% is shown. A value of 90 or more gets
            // the first colour, 50 up to 90 the second, and anything lower the third.
            double percent = 100 - Double.parseDouble(serverItem.server_attr2);
            vh.linearServerAttr.setVisibility(View.VISIBLE);

            if (percent >= 90) {
                vh.linearServerAttr.setBackgroundColor(Color.parseColor("#1D9016"));
            } else if (percent >= 50) {
                vh.linearServerAttr.setBackgroundColor(Color.parseColor("#FDBB2F"));
            } else {
                vh.linearServerAttr.setBackgroundColor(Color.parseColor("#FF003F"));
            }

            int freePercent = (int)percent;

			// A parsed value below zero gives more than 100; the percentage then shows "-" and the
			// free label is hidden. The cast truncates, so 100 - 12.7 = 87.3 shows "87%".
			if (freePercent > 100) {
                vh.txtServerPercent.setText("-");
                vh.txtServerFree.setVisibility(View.GONE);
            } else {
                vh.txtServerPercent.setText(freePercent + "%");
                vh.txtServerFree.setVisibility(View.VISIBLE);
            }
        } catch (NumberFormatException e) {
            // A non-numeric attribute hides the whole attribute bar instead of showing a number.
            vh.linearServerAttr.setVisibility(View.GONE);
        }

		// Shading alternates by index inside the section, not by adapter position, so each section
		// starts with a white row.
		int rowPos = getServerPosition(position);
		if (rowPos % 2 == 0) {
			vh.linearBackground.setBackgroundColor(Color.WHITE);
		} else {
			vh.linearBackground.setBackgroundColor(Color.parseColor("#F7F7F7"));
		}

        // Every row in this section is a favourite, so the checked icon is always set.
        vh.imgFavorite.setImageResource(context.getResources().getIdentifier(
                "drawable/icon_favorite_checked",
                null, context.getPackageName()));

        // The flag is hidden first so a recycled view never keeps the previous row's flag when the
        // name has no drawable (identifier 0). A null name shows the "unknown" drawable instead.
        vh.imgViewFlag.setVisibility(View.GONE);
		if (serverItem.flagName != null) {
			int id = context.getResources().getIdentifier(serverItem.flagName, "drawable", context.getPackageName());
			if (id != 0) {
                vh.imgViewFlag.setVisibility(View.VISIBLE);
				vh.imgViewFlag.setImageResource(context.getResources().getIdentifier(
						"drawable/" + serverItem.flagName, null,
						context.getPackageName()));
			}
		} else {
            vh.imgViewFlag.setVisibility(View.VISIBLE);
			vh.imgViewFlag.setImageResource(context.getResources().getIdentifier(
					"drawable/unknown", null,
					context.getPackageName()));
		}

		final String server = serverItem.server_name;

		vh.txtCountry.setText(server);

		vh.imgFavorite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The favourite flag is stored per tab under nServerTab + "_" + server name in
				// "user_info", so unfavouriting writes false for that key before the row is removed.
				edGlobal.putBoolean(nServerTab + "_" + server, false);
				edGlobal.commit();
				// Removes by the section index computed now from the bind-time position. When this
				// empties the favourites and the fastest list has more than one entry, the fastest
				// entry at index 1 is dropped as well.
				pData.pFavoriteServers.remove(getServerPosition(position));
				if (pData.pFavoriteServers.size() == 0 && pData.pFastestServers.size() > 1) {
					pData.pFastestServers.remove(1);
				}
				// A full refresh rebinds every row, so all click handlers get fresh positions
				// after the indices shifted.
				RecyclerViewCountryListAdapter.this.notifyDataSetChanged();
			}
		});

		vh.txtCountry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClickFavoriteServer(getServerPosition(position));
			}
		});
	}

	private void makeAvailableCountry(CountryHolder vh, final int position) {
		final CountryItem countryItem = (CountryItem) getServerItem(position);

		int rowPos = getServerPosition(position);
		if (rowPos % 2 == 0) {
			vh.linearBackground.setBackgroundColor(Color.WHITE);
		} else {
			vh.linearBackground.setBackgroundColor(Color.parseColor("#F7F7F7"));
		}

		// Unlike favourite rows, a null or unknown resource name leaves the flag hidden with no
		// fallback image.
		vh.imgViewFlag.setVisibility(View.GONE);
		if (countryItem.resourceName != null) {
			int id = context.getResources().getIdentifier(countryItem.resourceName, "drawable", context.getPackageName());
			if (id != 0) {
                vh.imgViewFlag.setVisibility(View.VISIBLE);
				vh.imgViewFlag.setImageResource(context.getResources().getIdentifier(
						"drawable/" + countryItem.resourceName, null,
						context.getPackageName()));
			}
		}

		vh.txtCountry.setText(countryItem.countryName);
		// Shows how many servers the country holds; only tapping the name reports the row, with
		// its index in pAvailableCountry.
		vh.txtServerCount.setText("" + countryItem.pServers.size());
		vh.txtCountry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClickAvailableCountry(getServerPosition(position));
			}
		});
	}

	/**
	 * The three title rows are always counted, so empty lists still yield 3 rows.
	 */
	@Override
	public int getItemCount() {
		// favorites + fastest + available countries + 3 title rows
		return pData.pFavoriteServers.size() + pData.pAvailableCountry.size()
				+ pData.pFastestServers.size() + 3;
	}

	/**
	 * Example with 2 favourites, 1 fastest and 3 countries (9 rows): 0 is the favourites title,
	 * 1-2 are favourites, 3 is the fastest title, 4 is fastest, 5 is the available title, and 6-8
	 * are countries. Sections appear in that order even though the ROW_AVAILABLE codes are
	 * numbered before ROW_FASTEST.
	 */
	@Override
	public int getItemViewType(int position) {
		int favoritServerCount = pData.pFavoriteServers.size();
		int fastestServerCount = pData.pFastestServers.size();
		if (position == 0) {
			return ROW_FAVORITE_TITLE;
		} else if (position <= favoritServerCount) {
			return ROW_FAVORITE;
		} else if (position == favoritServerCount + 1) {
			return ROW_FASTEST_TITLE;
		} else if (position <= favoritServerCount + fastestServerCount + 1) {
			return ROW_FASTEST;
		} else if (position == favoritServerCount + fastestServerCount + 2) {
			return ROW_AVAILABLE_TITLE;
		} else {
			return ROW_AVAILABLE;
		}
	}

	/**
	 * Returns the data object for a row using the same boundaries as getItemViewType, or null for
	 * any title row; callers cast the result, so it is meant for data rows only. With the counts
	 * above, position 7 returns pAvailableCountry.get(7 - 3 - 2 - 1), which is get(1).
	 */
	public Object getServerItem(int position) {
		int favoritServerCount = pData.pFavoriteServers.size();
		int fastestServerCount = pData.pFastestServers.size();
		if (position == 0) {
			return null;
		} else if (position <= favoritServerCount) {
			return pData.pFavoriteServers.get(position - 1);
		} else if (position == favoritServerCount + 1) {
			return null;
		} else if (position <= favoritServerCount + fastestServerCount + 1) {
			return pData.pFastestServers.get(position - favoritServerCount - 2);
		} else if (position == favoritServerCount + fastestServerCount + 2) {
			return null;
		} else {
			return pData.pAvailableCountry.get(position - 3 - favoritServerCount
					- fastestServerCount);
		}
	}

	/**
	 * Converts an adapter position to the index within its section, giving 0 for title rows. With
	 * the counts above, position 4 gives 4 - 2 - 2 = 0, the first fastest server.
	 */
	public int getServerPosition(int position) {
		int favoritServerCount = pData.pFavoriteServers.size();
		int fastestServerCount = pData.pFastestServers.size();
		if (position == 0) {
			return 0;
		} else if (position <= favoritServerCount) {
			return position - 1;
		} else if (position == favoritServerCount + 1) {
			return 0;
		} else if (position <= favoritServerCount + fastestServerCount + 1) {
			return position - favoritServerCount - 2;
		} else if (position == favoritServerCount + fastestServerCount + 2) {
			return 0;
		} else {
			return position - 3 - favoritServerCount - fastestServerCount;
		}
	}

	/**
	 * Holds the single text view shared by all three section titles.
	 */
	public static class TitleHolder extends RecyclerView.ViewHolder {

		public TextView txtTitle;

		public TitleHolder(View itemLayoutView) {
			super(itemLayoutView);
			txtTitle = (TextView) itemLayoutView.findViewById(R.id.txtTitle);
		}
	}

	/**
	 * Views of a favourite server row; linearServerAttr wraps the percentage and free texts, and
	 * imgFavorite takes the unfavourite click.
	 */
	public static class FavoriteHolder extends RecyclerView.ViewHolder {

		public ImageView imgViewFlag;
		public TextView txtCountry;
		public ImageView imgFavorite;
		public LinearLayout linearBackground;
		public LinearLayout linearServerAttr;
		public TextView txtServerPercent;
		public TextView txtServerFree;

		public FavoriteHolder(View itemLayoutView) {
			super(itemLayoutView);
			imgViewFlag = (ImageView) itemLayoutView
					.findViewById(R.id.imgViewFlag);
			txtCountry = (TextView) itemLayoutView
					.findViewById(R.id.txtViewCountryName);
			imgFavorite = (ImageView) itemLayoutView
					.findViewById(R.id.imgFavorite);
			linearBackground = (LinearLayout) itemLayoutView
					.findViewById(R.id.linearBackground);
			linearServerAttr = (LinearLayout) itemLayoutView
					.findViewById(R.id.linearServerAttr);
			txtServerPercent = (TextView) itemLayoutView
					.findViewById(R.id.txt_server_percent);
			txtServerFree = (TextView) itemLayoutView
					.findViewById(R.id.txt_server_free);
		}
	}

	/**
	 * Views of an available country row; txtServerCount shows the size of the country's server
	 * list.
	 */
	public static class CountryHolder extends RecyclerView.ViewHolder {
		public ImageView imgViewFlag;
		public TextView txtCountry;
		public LinearLayout linearBackground;
		public TextView txtServerCount;

		public CountryHolder(View itemLayoutView) {
			super(itemLayoutView);
			imgViewFlag = (ImageView) itemLayoutView
					.findViewById(R.id.imgViewFlag);
			txtCountry = (TextView) itemLayoutView
					.findViewById(R.id.txtViewCountryName);
			linearBackground = (LinearLayout) itemLayoutView
					.findViewById(R.id.linearBackground);
			txtServerCount = (TextView) itemLayoutView
					.findViewById(R.id.txt_server_count);
		}
	}

	/**
	 * Icon and text of a fastest row; only the text handles clicks.
	 */
	public static class FastestHolder extends RecyclerView.ViewHolder {
		public ImageView imgFastest;
		public TextView txtFastest;

		public FastestHolder(View itemLayoutView) {
			super(itemLayoutView);
			imgFastest = (ImageView) itemLayoutView.findViewById(R.id.imgFastest);
			txtFastest = (TextView) itemLayoutView.findViewById(R.id.txtViewFastest);
		}
	}
}
