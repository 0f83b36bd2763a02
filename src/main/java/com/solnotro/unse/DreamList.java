/*
 * Shows one level of a paged dream-interpretation list fetched from a server and lets the user
 * drill down through it. onCreate reads the level and group keys from the Intent and rejects any
 * code other than 4001. It then loads config and user from the local database, builds the list
 * with a "more" footer and requests page 1. getDreamListAsync posts the keys and page number
 * through DreamListAsyncTask, whose onPostExecute parses the JSON into the shared mDreamItem list
 * and sets current_page and total_page, which the footer click reads. Tapping a row opens a deeper
 * DreamList, or DreamView from depth 2 on; fetch failures show a toast and close the screen.
 */
package com.solnotro.unse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.solnotro.unse.adapter.User;
import com.solnotro.unse.db.DBAdapter;
import com.solnotro.unse.util.AppStorage;
import com.solnotro.unse.util.Common;
import com.solnotro.unse.util.LOG;
import com.solnotro.unse.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 꿈해몽 목록을 보여주는 Activity
 *
 */
public class DreamList extends Activity implements  OnItemClickListener{

	// Activity Context
	private Context mContext;
	/**
	 * Sets text and visibility on the result-title views in init_Config.
	 */
	private AQuery aq;
	/**
	 * init_Config reads the config record and the member row from this database.
	 */
	private DBAdapter db;
	
	// footer more
	private View moreView;
	/**
	 * Shown from onPreExecute until onPostExecute or onCancelled; the footer click treats it as a
	 * busy flag.
	 */
	private ProgressBar more_pbCircle;
	private TextView tvFooter;
	private ListView dream_lvList;
	
	// 상단 메뉴
	private MenuTop top;
	// 하단 메뉴
	private MenuBottom bottom;	
	
	// 선택된 상단, 하단 메뉴
	private int subTopMenu, subBottomMenu;
	/**
	 * Replaced in init_Config by the stored member, or filled with guest defaults when no member
	 * row exists.
	 */
	private User mUser;
	
	/**
	 * The adapter wraps mDreamItem itself, so rows added to it in onPostExecute appear after
	 * notifyDataSetChanged.
	 */
	private DreamListAdapter mDreamListAdapter;    
	private ArrayList < DreamItem >  	mDreamItem;
	
	private Common common;
	private AppStorage storage;
	private ConfigItem mConfig;
	/**
	 * Both are set only from the server's cpg and tpg fields. The footer asks for more while
	 * total_page > current_page and is removed when they are equal.
	 */
	private int	total_page = 0, current_page = 0;
	/**
	 * Request keys taken from the Intent; gr_deep is the drill-down depth, which onItemClick
	 * raises by one for each nested DreamList.
	 */
	private int	m_code = 0, idx = 0, gr_idx = 0, gr_ref = 0, gr_deep = 0;
	private String strDream;
	
	@Override
	protected void onCreate(Bundle sis){
		super.onCreate(sis);		
		setContentView(R.layout.dreamlist);
		
		mContext 	= this;
		common	 	= new Common(this);
		storage	 	= new AppStorage(this);		
		db 			= new DBAdapter( mContext );
		// Opened before the m_code check, so after the early return onDestroy still closes it.
		db.open();
		
		aq = new AQuery(this);
		mUser = new User();		
		mConfig = new ConfigItem();
		
		top			=  new MenuTop( this );
		bottom	=  new MenuBottom( this );
		
		// Intent 로부터 값을 읽어온다.
		Intent i = getIntent();
		
		// Absent extras default to 0, so a missing mcode fails the check below.
		subTopMenu 		= i.getIntExtra("stm", 0);
		subBottomMenu = i.getIntExtra("stb", 0);
		m_code				= i.getIntExtra("mcode", 0);
		idx 					= i.getIntExtra("idx", 0);
		gr_idx 				= i.getIntExtra("gr_idx", 0);
		gr_ref 				= i.getIntExtra("gr_ref", 0);
		gr_deep 			= i.getIntExtra("deep", 0);
		strDream 			= i.getStringExtra("dreamtxt") == null ? "" : i.getStringExtra("dreamtxt");
		
		// Only code 4001 is accepted; the return stops the rest of setup once finish() has been
		// requested.
		if( m_code != 4001 ){
			common.showToast(getString(R.string.err_code), Toast.LENGTH_SHORT);
			onBackPressed();
			return;
		}
 		        
		// Must run after the extras are read, since it uses strDream and subBottomMenu, and before
		// any request, since getDreamListAsync uses the keys in mConfig.
		init_Config();
      
    	LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// The footer is inflated without a parent; the click listener on its inner row loads the
    	// next page.
    	moreView 						= inflater.inflate(R.layout.list_footer, null);
    	more_pbCircle 			= (ProgressBar) moreView.findViewById(R.id.pbCircle);       
    	tvFooter 						= (TextView) moreView.findViewById(R.id.tvfootermore);
    	LinearLayout llFooterMore = (LinearLayout) moreView.findViewById(R.id.llFooterMore);
    	llFooterMore.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// Checking if has next data!
                // While a request runs its circle shows; current_page changes only in
                // onPostExecute, so a second press then would ask for the same page again.
                if (total_page > current_page && more_pbCircle.getVisibility() != View.VISIBLE) {
                	// A result above zero from checkInternet counts as connected.
                	if( common.checkInternet() > 0 )
                		getDreamListAsync( current_page + 1 );
                	else
                		common.showToast(getString(R.string.err_network), Toast.LENGTH_SHORT );
                }
            }
        });
    	
      // dream data list
      mDreamItem = new ArrayList< DreamItem >();
      
      // 처음 한번만 붙여야한다.	      
      dream_lvList = (ListView) findViewById(R.id.dream_lvList);
      
      // Without a network no adapter is set and the screen closes at once.
      if (Utils.isNetworkAvailable( this ) == true) {
     	mDreamItem.clear();		      		        		 
       
        tvFooter.setTextColor(Color.parseColor("#000000"));
        tvFooter.setLineSpacing(3.0f, 1.0f);
        tvFooter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        
       	mDreamListAdapter = new DreamListAdapter( this, R.layout.dreamlist_row, mDreamItem );	                 	        		       	       	         	       
       	// addFooterView comes before setAdapter, which older Android versions require.
       	dream_lvList.addFooterView(moreView);
       	dream_lvList.setAdapter(mDreamListAdapter);	               
       	dream_lvList.setOnItemClickListener( this );


       	// The first page's response also sets total_page, which is what enables later footer
       	// loads.
       	getDreamListAsync( 1 );
      } else {
      	common.showToast( getString(R.string.err_network2) , Toast.LENGTH_SHORT);
    		onBackPressed();        	
      }
		
	}
	
	@Override	
	public void onBackPressed(){
		// Every error path ends here, so failures close the screen with a fade rather than the
		// default transition.
		finish();
		
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	@Override
	public void onDestroy(){	
		super.onDestroy();
		
		// Detaches the adapter from the list before the database is closed.
		if( dream_lvList != null )
			dream_lvList.setAdapter(null); 
		
		db.close();
	}
	
	/**
	 * Loads config and user from the database and fills the top and bottom menus. Any exception,
	 * such as a birth date shorter than 8 characters making substring throw, is only logged and
	 * leaves the menus after that point uninitialised.
	 */
	private void init_Config(){
	 
		try{
			mConfig = db.getConfigItem();
			
			// With a member row the stored user is used and MainActivity.isMember becomes true;
			// otherwise a guest with fixed defaults is built so the header code below still has
			// data.
			if( db.countMember() > 0 ){
				mUser = db.getSelectUser();
				MainActivity.isMember = true;
			} else {
				MainActivity.isMember = false;
				mUser.setName("손님");
				mUser.setBymd("19800101");
				mUser.setBtime("0000");
				mUser.setBleap( 1 );
				mUser.setSex( 1 );
				mUser.setMarried("N");
			}
			
			String nick = mUser.getName();
			// Bymd is read as yyyyMMdd: "19800101" gives by "1980", bm "01", bd "01", shown as the
			// name followed by " 1980.01.01 ".
			String by 		= mUser.getBymd().substring(0, 4);
			String bm 		= mUser.getBymd().substring(4, 6);
			String bd 		= mUser.getBymd().substring(6, 8);
		       	 
  		// The header gets the name and date plus mConfig.getMp() formatted by addComma.
  		top.init( 6, nick+" " + by+"."+bm+"."+bd+" ", common.addComma( mConfig.getMp() ) );
  		top.showTopMenu(true);
  		
  		// strDream comes from the "dreamtxt" extra, or is empty when the extra is missing (DreamMain
  		// sends none).
  		if( strDream.length() > 0 ){
  			top.setDreamText( strDream );
  			
				aq.id(R.id.dream_tvResultTitle).text( "'" + strDream +"' 에 대한 꿈해몽 검색 결과 입니다." ).visible();
				aq.id(R.id.dream_layoutResultTitleLine).visible();				
  		} else {
				aq.id(R.id.dream_tvResultTitle).gone();
				aq.id(R.id.dream_layoutResultTitleLine).gone();	  			
  		}
  		
	    bottom.init(subBottomMenu);
			
		} catch( Exception e){
	    LOG.e("DreamList", "initConfig=" +e.toString());
		}
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes mDreamItem directly, matching the adapter's own indexing.
		DreamItem list = mDreamItem.get(position);	
				
		// Depths 0 and 1 open another DreamList one level deeper with the tapped row's keys; from
		// depth 2 a row opens DreamView. Example: start at deep 0, tap to reach deep 1, tap to
		// reach deep 2, then a tap opens DreamView with deep 100.
		if( gr_deep < 2 ){
      Intent i = new Intent( mContext, DreamList.class );
          
      i.putExtra("stm", subTopMenu);
      i.putExtra("stb", subBottomMenu);
      i.putExtra("mcode", m_code);
      i.putExtra("idx", list.getIdx() );
      i.putExtra("gr_idx", list.getGr_idx() );
      i.putExtra("gr_ref", list.getGr_ref() );
      i.putExtra("deep", ( gr_deep+1 ) );
      // The search text is carried down, so each level repeats the same search and header.
      i.putExtra("dreamtxt", strDream );
          
      startActivity(i);			
		} else {
      Intent i = new Intent( mContext, DreamView.class );
      
      i.putExtra("mcode", m_code);
      i.putExtra("idx", list.getIdx() );
      i.putExtra("gr_idx", list.getGr_idx() );
      i.putExtra("gr_ref", list.getGr_ref() );
      i.putExtra("deep", 100 );
      i.putExtra("dreamtxt", strDream );
      i.putExtra("dreamtitle", list.getTitle() );
      
      startActivity(i);					
		}
		        
	}
	
	/**
	 * Builds the form data for one page and starts a DreamListAsyncTask without waiting for its
	 * result.
	 */
	private void getDreamListAsync( int pageNo ){
		
  	try {
  		
  		// local variable Definate
  		String phoneNumber, phoneNumber_enc;
    	
  		String url = "https://www.dream-service.example/mapp" + "/dream.asp";
  		
  		phoneNumber = storage.getConfigPn();
      // Only a stored number of 10 or 11 characters is accepted; any other length shows an error
      // and closes the screen without a request.
      if ((phoneNumber.length() >= 10) && (phoneNumber.length() <= 11)) {
      	phoneNumber_enc = storage.getConfigPnEnc();

    		String domain = common.str_replace(".", "#", getString(R.string.domain));
      	String sql = domain + "=5518";
      	// The auth value comes from Common.setFortune82, using the config's Ek and Ei and the
      	// string built above.
      	String ak = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), sql);
      	
      	HashMap<String, String> data = new HashMap< String, String >();
      	
      	data.put("pn",  phoneNumber_enc);
      	data.put("ak",  ak);
      	data.put("pg",  "" + pageNo );
      	data.put("ak",  ak);
      	// These keys from the Intent tell the server which level and group to list.
      	data.put("idx",  "" + idx );
      	data.put("gr_idx",  "" + gr_idx );
      	data.put("gr_ref",  "" + gr_ref );
      	data.put("deep",  "" + gr_deep );
      	data.put("dreamtxt",  strDream);
      	
      	// Every page request creates a new task and, through its field initialiser, a new
      	// HttpClient.
      	new DreamListAsyncTask( this, data ).execute(url);      	
      } else {
    		common.showToast(getString(R.string.err_phone), Toast.LENGTH_SHORT);
    		onBackPressed();        	
      }        	 

  	} catch(ArrayIndexOutOfBoundsException e){
  		// Exceptions here, such as a null stored phone number, are only logged, so no request
  		// starts and the spinner stays hidden.
  		Log.e("getUnse", e.toString());
  	} catch(Exception e){
  		Log.e("getUnse", e.toString());
  	}			  	   
	}

	/**
	* AsyncTask Class
	* 
	*/
	class DreamListAsyncTask extends AsyncTask<String, Void, String> {
		// This is the reference to the associated activity
	  private Context pContext;  
	  /**
	   * Built when the task is constructed, on the calling thread, so the certificate resource is
	   * read once per request.
	   */
	  private final HttpClient httpclient = getHttpClient();

	  /**
	   * These are the client's own params, so the timeouts set in doInBackground apply to this
	   * client.
	   */
	  private final HttpParams params = httpclient.getParams();
	  /**
	   * content and error carry the outcome from doInBackground to onPostExecute.
	   */
	  private String content = null;
	  private boolean error = false;
	  /**
	   * Connection timeout is 3 s; socket read and connection-manager waits are 30 s.
	   */
	  private static final int REGISTRATION_TIMEOUT = 3 * 1000;
	  private static final int WAIT_TIMEOUT = 30 * 1000;
	  private HashMap< String, String > mData = null;
	  
	  HttpResponse response;
	   
	  public DreamListAsyncTask(Context context, HashMap< String, String > data ) {
	    pContext = context;
	    mData = data;  
	  }
	   	   
	   /**
	   * Function to communicate with the server
	   * 
	   */
	  @Override
	  protected String doInBackground(String... urls) {
    	  	
	  	try {
	    	  // Only the first URL passed to execute is used.
	    	  String url = urls[0];
	        // Set timeout parameters
	        HttpConnectionParams.setConnectionTimeout(params, REGISTRATION_TIMEOUT);
	        HttpConnectionParams.setSoTimeout(params, WAIT_TIMEOUT);
	        ConnManagerParams.setTimeout(params, WAIT_TIMEOUT);
	            	
	        	HttpPost httpPost = new HttpPost(url);
	            	    
	        	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	        	
	      	  	// The form fields are sent in HashMap iteration order, which is not guaranteed.
	      	  	Set< String > key = mData.keySet();
	      	  	// Every map entry becomes one form field.
	      	  	Iterator< String > it = key.iterator();
	      	  	while( it.hasNext() ){ 
	      	  		String k = it.next();
	        		nameValuePairs.add(new BasicNameValuePair(k, mData.get( k ) )); 
	      	  	} 
	            	                 	
	            //Encoding POST data
	        	httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
	        	
	        	// Making HTTP Request
	        	response = httpclient.execute(httpPost);

	            // read the response body
	            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
	          	  // The whole body is buffered in memory, and toString() decodes it with the
	          	  // platform default charset.
	          	  ByteArrayOutputStream os = new ByteArrayOutputStream();
	          	  response.getEntity().writeTo(os);
	          	  os.close();
	          	  content = os.toString();
	            } else {
	            	  // A non-200 status sets error without cancelling, so onPostExecute still
	            	  // runs and shows the page error.
	            	  error = true;
	          	  //Closes the connection.
	          	  response.getEntity().getContent().close();                    
	            }
	    	  } catch ( ClientProtocolException e) {
	    		// Exceptions cancel the task; content then holds only the exception message, which
	    		// is not read afterwards.
	    		error = true;
	            content = e.getMessage();
	            error = true;
	            cancel(true);
	          } catch(IOException e) {
	    		error = true;
	            content = e.getMessage();
	            error = true;
	            cancel(true);
	         } catch(Exception e) {
	    		error = true;
	            content = e.getMessage();
	            error = true;
	            cancel(true);
	        }
	    	 	  
	        // On any failure null is returned. After an exception cancel(true) was also called, so
	        // onCancelled shows the page error instead of onPostExecute.
	        if (error == true) {
	          return ( null );
	        } else {
	      	  try {
	        	  // The 200 ms pause happens only on success, before the body is handed back.
	        	  Thread.sleep(200);
	      	  } catch (Exception e) {
	      	  }
	      	  return (content);
	        }
	  }

	  /**
	   * Shows the loading state before the request starts
	   * 
	   */ 
	  @Override
	  protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, so the spinner is already visible when the
		// footer checks it.
		more_pbCircle.setVisibility(View.VISIBLE);
		tvFooter.setText("불러오는중");
	  }
	
	  @Override
	  protected void onCancelled() {
		  // Runs instead of onPostExecute after cancel(true): it hides the spinner, shows the page
		  // error and closes the screen.
		  more_pbCircle.setVisibility(View.INVISIBLE);
		  common.showToast(getString(R.string.err_page), Toast.LENGTH_SHORT);
		  onBackPressed();
	  }
	
	  @Override
	  protected void onPostExecute(String result) {
		  // The spinner is hidden first, so the footer becomes clickable again even if parsing
		  // fails.
		  more_pbCircle.setVisibility(View.INVISIBLE);
				
	    if (error) {
	      common.showToast(getString(R.string.err_page), Toast.LENGTH_SHORT);
	      onBackPressed();
	      
	     } else {
	    	 // A null or empty body is treated as a page error.
	    	 if( result != null && "".equals( result) == false ){
	    		 
	  	    	int ncount = 0;

	  	    	try {
	  	    		JSONObject jObj = new JSONObject( result );

		    		// A missing cnt, cpg or tpg throws JSONException, which is only logged.
		    		// Counters assigned before the missing key keep their new values and the list
		    		// is not refreshed.
		    		ncount = jObj.getInt("cnt");
		    		current_page = jObj.getInt("cpg");
		    		total_page = jObj.getInt("tpg");   	    		
		    		
		    		// 1page 라면 기존 데이터는 삭제한다.
		    		if( current_page == 1 )
		    			mDreamItem.clear();
		    		
		    		// listitem 추출	    		
		    		if( ncount > 0 ){ 
		          // Rows are appended in array order; the loop runs over the array length, not
		          // over cnt.
		          JSONArray results=jObj.getJSONArray("results");

		          DreamItem item;

		          for(int i=0;i< results.length();i++) {
		            int num = results.getJSONObject(i).getInt("idx"); 
		            int grIdx = results.getJSONObject(i).getInt("gr_idx");
		            int grRef = results.getJSONObject(i).getInt("gr_ref");
		            String title = results.getJSONObject(i).getString("title");
		            		                
		            item = new DreamItem( num, grIdx, grRef, title );
		            mDreamItem.add(item);		                
		          }
		        }
		        	
		    		// Zero results keep the footer but restyle it as a grey no-results message.
		    		if( ncount == 0 ){
	        		tvFooter.setTextColor(Color.parseColor( "#9D938E" ));
	        		tvFooter.setLineSpacing(3.0f, 1.0f);
	        		tvFooter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
	        		tvFooter.setText("검색 결과 내용이 없습니다.");
		    		} else {
			    		// Checking if has next data!
			        	tvFooter.setText("더보기");
			        	
				     	 // Example: with tpg 3, the response carrying cpg 3 removes the footer, so
				     	 // no further page can be requested.
				     	 if( current_page == total_page ){			     		 
				     		dream_lvList.removeFooterView( moreView );
			         	}
		    		}
		    		
		         // Needed for the ListView to show rows added to the shared list.
		         mDreamListAdapter.notifyDataSetChanged();

	  	    	} catch ( JSONException e ){
	  	    		Log.e("DreamList", e.toString());
	  	    	} catch ( ArrayIndexOutOfBoundsException e ){
	  	    		Log.e("DreamList", e.toString());
	  	    	} catch ( Exception e ){
	  	    		Log.e("DreamList", e.toString());
	  	    	}	    		 
	    	 } else {
	      	common.showToast(getString(R.string.err_page), Toast.LENGTH_SHORT);
	        onBackPressed();	        
	    	 }
	     }	 	    	 
	  }
	  
		 /**
		  * Builds a client with plain http on port 80 and https on 443, using an SSLSocketFactory
		  * over a keystore holding only the certificate from the raw cert resource. If any step
		  * throws, for example when the certificate cannot be read or parsed, a default
		  * DefaultHttpClient is returned instead.
		  */
		 private HttpClient getHttpClient() { 
				HttpClient client;
				try { 
					KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType()); 
					
					InputStream in = getResources().openRawResource(R.raw.cert); 
					String inputLine = null;
					
					try {    	      
						ByteArrayOutputStream bo = new ByteArrayOutputStream(); 
			      // Copies the resource into memory one byte at a time.
			      int b = in.read(); 

			      while(b != -1) { 
			          bo.write(b);
			          b = in.read(); 
			      }

			      // The bytes pass through a String and back with the default charset before
			      // parsing.
			      inputLine = new String(bo.toByteArray());    				      
			      in.close(); 
					} catch (IOException e) { 
						e.printStackTrace(); 
					} 
			
					// If the read above failed, inputLine is still null and this line throws, so
					// the outer catch returns the default client.
					ByteArrayInputStream cs = new ByteArrayInputStream(inputLine.getBytes()); 
					CertificateFactory cf = CertificateFactory.getInstance("X.509"); 
					X509Certificate cert = (X509Certificate) cf.generateCertificate(cs) ;
					
					// The certificate's subject name serves as its keystore alias.
					String alias = cert.getSubjectX500Principal().getName(); 
			
					// load(null, null) creates an empty keystore, which must happen before any
					// entry is added.
					trusted.load(null, null); 
					trusted.setCertificateEntry(alias, cert);
			
					HttpParams params = new BasicHttpParams(); 
					HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1); 
					HttpProtocolParams.setContentCharset(params, HTTP.UTF_8); 
			
					SchemeRegistry schemeRegistry = new SchemeRegistry();
					schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80)); 
					schemeRegistry.register(new Scheme("https", new SSLSocketFactory(trusted), 443)); 
			
					// One thread-safe connection manager serves both schemes, with HTTP 1.1 and
					// UTF-8 params.
					ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry); 
					client = new DefaultHttpClient(cm, params); 
				} catch (Exception e) { 
				client = new DefaultHttpClient(); 
			} 
				return client;
		}
	}
	
	/**
	*
	* 꿈해몽 리스트를 보여준다.
	* 
	*/	
	public class DreamListAdapter extends ArrayAdapter< DreamItem >
	{
	    private LayoutInflater mInflater;
	    private Context mContext;
	    private int mResource;
	    private ArrayList< DreamItem > mList;
	    int m_nCount = 0;
	    public int curent = 10;
	    
	    /**
	     * list is the activity's mDreamItem; the adapter keeps the same reference instead of a
	     * copy.
	     */
	    public DreamListAdapter(Activity context, int resource, ArrayList< DreamItem > list){
	        super(context, resource, list);
	        mContext = context;
	        mResource = resource;
	        mList = list;
	        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);            
	    }
	    
	    /**
	     * The count comes from mList, the same list that was passed to super.
	     */
	    public int getCount(){ 
	    	return mList.size();
	    }
	    
	    public DreamItem getItem(int position)
	    {
	       return mList.get(position);
	    }

	    public long getItemId(int position)
	    {
	       // The item id is just the position.
	       return position;
	    }
	    	    

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent){
	        ViewHolder holder;
	        
	        // A new row is inflated and its views looked up once; a recycled row reuses the holder
	        // stored in its tag.
	        if(convertView == null){
	            convertView = mInflater.inflate(mResource, null);
	            
	            holder = new ViewHolder();
	            holder.dream_ivIcon  	= (ImageView) convertView.findViewById(R.id.dream_ivIcon);
	            holder.dream_tvTitle  = (TextView) convertView. findViewById(R.id.dream_tvTitle);
	            
	            convertView.setTag(holder);
	        }else{
	            holder = (ViewHolder) convertView.getTag();
	        }
	 
	        if (mList != null) {
	            // The title is set only for a position inside the list; otherwise the view is
	            // returned as it is.
	            if (position + 1 <= mList.size()) {
	                final DreamItem list = getItem(position);

	                // A blank title is set too, so a recycled view drops the title of an earlier row.
	                if (holder.dream_tvTitle !=  null) {
	                	holder.dream_tvTitle.setText(  list.getTitle() );
	                }
									                
	            }
	        }
	        return convertView;   
	    }

	    /**
	     * Only delegates to ArrayAdapter.
	     */
	    public void notifyDataSetChanged() {
	        super.notifyDataSetChanged();
	    }
	    
	    protected void finalize() throws Throwable {
	        // On finalization the inflater, list and context references are dropped.
	        free();
	        super.finalize();
	    }

	    private void free() {
	        mInflater = null;
	        mList = null;
	        mContext = null;
	    }
	    
	    /**
	     * Holds a row's looked-up views; getView sets only the title, not the icon.
	     */
	    public class ViewHolder {
	    	public ImageView dream_ivIcon;
	    	public TextView dream_tvTitle;
	    }
	 
	}	

	
}
