/*
 * Shows a list of transactions for one store, fetched from a server by POST, with a date range
 * above the list. onAttach stores the context, and onCreateView builds a single-column list and
 * starts the first load. loadData also runs on every swipe-to-refresh. It clears the shared items
 * list, sends the merchant and store numbers, and either fills the dates and rows from the reply
 * or reports the failure. One request queue is kept across loads and stopped in onDestroy, so
 * loadData needs onAttach and onCreateView to have run first.
 */
package app.sales.transaction;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import app.sales.Detail;
import app.sales.DetailAdapter;
import app.util2.MerchantHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TokoTransactionFragment extends Fragment
{
	View rootView;
	RecyclerView recyclerView;
	DetailAdapter adapter;
	/**
	 * Backing list shared with the adapter; loadData clears and refills this same instance.
	 */
	List<Detail> items;
	MerchantHelper helper;
	SwipeRefreshLayout swipeRefresh;
	/**
	 * Hold the date range taken from the last successful reply.
	 */
	String startDate, endDate;
	LinearLayout dateLayout;
	TextView startDateText, endDateText;
	private FragmentActivity activity;
	private Context context;
	/**
	 * Created lazily by the first loadData, then reused; onDestroy stops it and sets it back to
	 * null.
	 */
	private RequestQueue requestQueue;

	@Override
	public void onAttach( Context context )
	{
		super.onAttach( context );
		// Kept because loadData reads shared preferences through it, and a refresh can arrive long
		// after creation.
		this.context = context;
	}
	/**
	 * Splits a fixed spacing across columns so every cell keeps the same width while gaps stay
	 * equal.
	 */
	public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration
	{

		private int spanCount;
		private int spacing;
		private boolean includeEdge;

		public GridSpacingItemDecoration( int spanCount, int spacing, boolean includeEdge ) {
			this.spanCount = spanCount;
			this.spacing = spacing;
			this.includeEdge = includeEdge;
		}

		@Override
		public void getItemOffsets( Rect outRect, View view, RecyclerView parent, RecyclerView.State state ) {
			int position = parent.getChildAdapterPosition( view ); // item position
			int column = position%spanCount; // item column
			// With spanCount 3 and spacing 9, columns get left/right 9/3, 6/6 and 3/9, so each gap
			// between neighbours is 3+6=9 and each outer edge is 9. Integer division can lose a
			// pixel when spacing is not a multiple of spanCount.
			if( includeEdge )
			{
				outRect.left = spacing-(column*spacing)/spanCount; // spacing - column * ((1f / spanCount) * spacing)
				outRect.right = (column+1)*spacing/spanCount; // (column + 1) * ((1f / spanCount) * spacing)

				if( position<spanCount )
				{ // top edge
					outRect.top = spacing;
				}
				outRect.bottom = spacing; // item bottom
			}
			else
			{
				// Same example without edges gives 0/6, 3/3 and 6/0. Here the fragment uses one
				// column, so left and right are 0 and only rows after the first get a top gap.
				outRect.left = column*spacing/spanCount; // column * ((1f / spanCount) * spacing)
				outRect.right = spacing-(column+1)*spacing/spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
				if( position>=spanCount )
				{ // spacing between rows, not above the first row
					outRect.top = spacing;
				}
			}
		}
	}

	/**
	 * Scales by screen density and rounds; for example, 3 dp at density 2.0 gives 6 px.
	 */
	private int dpToPx( int dp )
	{
		Resources r = getResources();
		return Math.round( TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP,dp,r.getDisplayMetrics() ) );
	}
	private void dismissMessage()
	{
	}

	@Override
	public View onCreateView( LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState )
	{
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		rootView = inflater.inflate( R.layout.oprcb_sales_toko_trans,container,false );
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle( "Transaksi" );
		activity = getActivity();
		Log.d( "ADD_PRESS",activity.getSupportFragmentManager().getBackStackEntryCount()+" OprMisiSalesTokoTransFragment" );
		items = new ArrayList<>();
		// The adapter is bound to the empty list at once, so the list has an adapter before any
		// reply arrives.
		adapter = new DetailAdapter( getActivity(),items );

		helper = new MerchantHelper( getActivity() );
		recyclerView = (RecyclerView) rootView.findViewById( R.id.trans_recycler_view );
		dateLayout = (LinearLayout) rootView.findViewById( R.id.layout_tgl );
		startDateText = (TextView) rootView.findViewById( R.id.text_tanggal_awal );
		endDateText = (TextView) rootView.findViewById( R.id.text_tanggal_akhir );

		GridLayoutManager mLayoutManager = new GridLayoutManager( getActivity(),1 );
		recyclerView.setLayoutManager( mLayoutManager );
		recyclerView.addItemDecoration( new GridSpacingItemDecoration( 1,dpToPx( 3 ),false ) );
		recyclerView.setItemAnimator( new DefaultItemAnimator() );
		recyclerView.setAdapter( adapter );
		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById( R.id.sw_refresh );
		try
		{
			// The indicator is turned on by hand only for this first load; a user swipe shows it
			// itself, and both listeners turn it off.
			swipeRefresh.setRefreshing( true );
			loadData();
		}
		catch( Exception e )
		{
		}

		swipeRefresh.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				loadData();
			}
		} );
		return rootView;
	}
	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		// Stopping halts dispatch of pending requests; clearing the field lets a later loadData
		// create a fresh queue.
		if( requestQueue!=null )
		{
			requestQueue.stop();
			requestQueue = null;
		}
		super.onDestroy();
	}

	public void loadData()
	{
		// If the key is absent, the literal default is sent to the server unchanged as the store
		// number.
		SharedPreferences dataPasar = context.getSharedPreferences( "DataMisi",Context.MODE_PRIVATE );
		String custNo;
		custNo = dataPasar.getString( "custNoTokoTrans","KOSONG" );

		String url = MerchantHelper.baseUrlAws+"/api/v1/opr/cb/kunjungan/callplan/tokotrans";
		// The path is appended to baseUrlAws, and the full URL then goes through replaceBaseUrl
		// before use.
		url = MerchantHelper.replaceBaseUrl( getActivity(),url );
		Log.d( "REFRESHDATA"," getDataPointAll " );
		Log.d( "REFRESHDATA"," data "+MerchantHelper.getMerchantData( getActivity(),"idm" )+" K1NB97Y3 point" );

		// Old rows disappear while the request is in flight.
		if( adapter!=null )
		{
			items.clear();
			adapter.notifyDataSetChanged();
		}
		resetItems();
		// The queue is created on the first load and reused.
		if( requestQueue==null )
		{
			requestQueue = Volley.newRequestQueue( getActivity() );
		}

		// The body has two fields: custNo from merchant data "idm" and custNoToko from
		// preferences.
		HashMap params = new HashMap();
		params.put( "custNo",MerchantHelper.getMerchantData( getActivity(),"idm" ) );
		params.put( "custNoToko",custNo );
		Request<JSONObject> jsonObjectPostRequest = new JsonObjectRequest( Request.Method.POST,url,new JSONObject( params ),new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse( JSONObject response )
			{
				try
				{
					// Turned off before parsing, so a malformed reply still stops the spinner.
					swipeRefresh.setRefreshing( false );
				}
				catch( Exception e )
				{
				}

				JSONObject messageObj;
				JSONArray messageArray;
				String message;
				try
				{
					// A successful reply carries a message object with "tanggal" and "data"
					// arrays; any other status carries a message string.
					if( response.getString( "status" ).equals( "OK" ) )
					{
						dismissMessage();
						messageObj = response.getJSONObject( "message" );
						JSONArray jsonArray = messageObj.getJSONArray( "tanggal" );
						if( jsonArray.length() != 0 )
						{
							// Each entry overwrites the dates, so with two entries the second one
							// is shown. The date layout becomes visible only once an entry parses.
							for( int o = 0;o<jsonArray.length();o++ )
							{
								try
								{
									JSONObject tanggalObj = jsonArray.getJSONObject( o );
									startDate = tanggalObj.getString( "tanggal_awal" );
									endDate = tanggalObj.getString( "tanggal_akhir" );
									dateLayout.setVisibility( View.VISIBLE );
									startDateText.setText( startDate );
									endDateText.setText( endDate );
								}
								catch( JSONException e )
								{
									e.printStackTrace();
								}
							}
						}
						else
						{
							// When there are no dates, only the fields change; the text views and
							// their visibility keep their earlier state.
							startDate = "0000-00-00";
							endDate = "0000-00-00";
						}
						messageArray = messageObj.getJSONArray( "data" );
						// With no rows, the method returns before a new adapter is set, so the
						// list stays empty.
						if( messageArray.length() == 0 )
						{
							dismissMessage();
							if( adapter!=null )
							{
								items.clear();
								adapter.notifyDataSetChanged();
							}
							return;
						}
						// Per row: master.name goes to amount, master.view_version to name, and
						// detail to status. A malformed row is skipped by its own catch, and the
						// remaining rows are still added.
						for( int i = 0;i<messageArray.length();i++ )
						{
							try
							{
								JSONObject masterObj = messageArray.getJSONObject( i );
								JSONObject detail_item = masterObj.getJSONObject( "master" );
								String nominal = detail_item.getString( "name" );
								if( nominal==null )
								{
									nominal = "NULL";
								}
								String view_version = detail_item.getString( "view_version" );
								if( view_version==null )
								{
									view_version = "NULL";
								}
								String dateTrans = masterObj.getString( "detail" );
								if( dateTrans==null )
								{
									dateTrans = "NULL";
								}
								Detail item = new Detail();
								item.setAmount( nominal );
								item.setName( view_version );
								item.setStatus( dateTrans );
								items.add( item );
							}
							catch( JSONException e )
							{
								e.printStackTrace();
							}
						}
						// A new adapter over the same list replaces the current one, which redraws
						// the whole list.
						adapter = new DetailAdapter( getActivity(),items );
						recyclerView.setAdapter( adapter );
					}
					else
					{
						dismissMessage();
						// If "message" is missing or not a string, getString throws and the outer
						// catch logs it, so no alert appears.
						message = response.getString( "message" );
						helper.showTitledAlert( "Gagal",message );
					}
				}
				catch( JSONException e )
				{
					e.printStackTrace();
				}

			}

		},new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse( VolleyError error )
			{
				try
				{
					swipeRefresh.setRefreshing( false );
				}
				catch( Exception e )
				{
				}
				dismissMessage();
				Log.d( "error nih ",error.toString() );
				// Only errors with no HTTP response can toast, and only for exactly these two
				// classes, compared by class equality. HTTP error statuses reach just the log
				// line.
				if( error.networkResponse==null )
				{
					if( error.getClass().equals( TimeoutError.class ) )
					{
						Toast.makeText( getActivity(),"Koneksi Terputus",Toast.LENGTH_SHORT ).show();
					}
					else if( error.getClass().equals( NoConnectionError.class ) )
					{
						Toast.makeText( getActivity(),"Cek Koneksi Anda!",Toast.LENGTH_SHORT ).show();
					}
				}
			}

		} )
		{
			/*
			 * Passing some request headers
			 * */
			@Override
			public Map<String, String> getHeaders()
			{
				// Volley asks for headers when it sends the request, so the key is read fresh from
				// merchant data "tn" each time.
				HashMap<String,String> headers = new HashMap<String,String>();
				headers.put( "x-toko-pintar-key",MerchantHelper.getMerchantData( getActivity(),"tn" ) );
				return headers;
			}
		};

		// Caching is off, so every refresh goes to the server.
		jsonObjectPostRequest.setShouldCache( false );
		requestQueue.add( jsonObjectPostRequest );
	}

	private void resetItems()
	{
	}
}
