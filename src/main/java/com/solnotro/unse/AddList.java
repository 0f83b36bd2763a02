/*
 * Runs a four-tab screen where the user buys points with one of eight priced buttons, enters
 * another user's six-digit number, or redeems a coupon. A price button sets mPID and mType, and
 * payForm shows a confirm dialog and records mPay. onBuyItem then either opens the BillingClient
 * purchase flow or starts PayForm for a result. A purchase that matches mPID is consumed and its
 * receipt fields stored, and setPoint_log reports them to the server, whose answer updates getMp()
 * in the local database and closes the screen. The number and coupon requests pass their fields
 * through common.setFortune82 and read the reply as parallel key/value arrays.
 */
package com.solnotro.unse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solnotro.unse.adapter.User;
import com.solnotro.unse.db.DBAdapter;
import com.solnotro.unse.util.AppStorage;
import com.solnotro.unse.util.Common;
import com.solnotro.unse.util.LOG;
import com.solnotro.unse.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 포인트 구매 페이지
 */
public class AddList extends Activity {

	Context mContext;
	Common common;

	AQuery aq;

	private AppStorage storage;
	DBAdapter db;

	private User mUser; // 사용자정보
	private ConfigItem mConfig; // 초기환경

	private MenuTop top; // 상단메뉴
	private MenuBottom bottom; // 하단메뉴

	/**
	 * Read from the launching intent in onCreate; subBottomMenu goes to bottom.init and subTapMenu
	 * picks the first tab shown.
	 */
	int subTopMenu, subBottomMenu, subTapMenu;
	float screenDensity;
	int screenWidth, screenHeight;

	/**
	 * Request code for PayForm; onActivityResult only reacts to results carrying this code.
	 */
	public static final int ACT_OUT = 0x0;

	/**
	 * Filled by fno_getData_showResult from the server reply. my_fno stays null until that reply
	 * arrives, and the int fields stay 0 until then.
	 */
	private String my_regdate, my_fno;
	private int my_force_attend, my_force_payback, my_fno_day, my_fno_cnt;

	// 탭 관련 변수
	ImageView[] ivTabMenus = new ImageView[4];
	/**
	 * Each view array is paired index by index with the id array below it, so both must keep the
	 * same length. setTab indexes them with 0 to 3, and the three separators with 0 to 2.
	 */
	int[] idIvTabMenus = { R.id.tab_ivTabMenu1, R.id.tab_ivTabMenu2, R.id.tab_ivTabMenu3, R.id.tab_ivTabMenu4 };
	ImageView[] ivTabSp = new ImageView[3];
	int[] idIvTabSp = { R.id.tab_ivSp1, R.id.tab_ivSp2, R.id.tab_ivSp3 };
	LinearLayout[] layoutTabMenus = new LinearLayout[4];
	int[] idLayoutTabMenus = { R.id.tab_layoutTab1, R.id.tab_layoutTab2, R.id.tab_layoutTab3, R.id.tab_layoutTab4 };
	LinearLayout[] layoutTabContent = new LinearLayout[4];
	int[] idLayoutTabContent = { R.id.llAddMenu1, R.id.llAddMenu2, R.id.llAddMenu3, R.id.llAddMenu4 };

	/**
	 * Both fields are set in init_coupon and read by fno_Send and coupon_Send and their result
	 * handlers.
	 */
	private EditText add_etFno, add_etCoupon;

	// GoogleBilling --------------------------------------------------------

	private BillingClient mBillingClient;

	/**
	 * Receipt fields copied from the matched Purchase in onPurchasesUpdated and sent by
	 * setPoint_log. mPID is the product currently being bought and is reset to "" once the server
	 * answers.
	 */
	private String mPID = "", mProductId = "", mOrderId = "", mPurchaseTime = "", mPurchaseToken = "";
	private String mOriginalJson = "", mSignature = "";
	/**
	 * mPay is set by payForm and mType by the price button; both travel to PayForm or setPoint_log
	 * and are reset to 0 after the server answer.
	 */
	private int mPay = 0, mType = 0;

	/**
	 * Product ids; each price button in init_point copies one of these into mPID.
	 */
	private static final String PM_ITEM01 = "f82item_2001";
	private static final String PM_ITEM02 = "f82item_2002";
	private static final String PM_ITEM03 = "f82item_2003";
	private static final String PM_ITEM04 = "f82item_2004";
	private static final String PM_ITEM05 = "f82item_2005";
	private static final String PM_ITEM06 = "f82item_2006";
	private static final String PM_ITEM07 = "f82item_2007";
	private static final String PM_ITEM08 = "f82item_2008";
	private static final String PM_ITEM09 = "f82item_2009";
	private static final String PM_ITEM10 = "f82item_2010";
	private static final String PM_ITEM11 = "f82item_2011";
	private static final String PM_ITEM12 = "f82item_2012";
	private static final String PM_ITEM13 = "f82item_2013";

	/**
	 * Holds the latest querySkuDetailsAsync result; getSkuDetailList searches it for the
	 * SkuDetails matching mPID.
	 */
	private List<SkuDetails> mSkuDetailsList_item;
	/**
	 * Built at the end of initBillingClient and passed to every consumeAsync call in
	 * handlePurchase; it only logs the outcome.
	 */
	private ConsumeResponseListener mConsumeListener;

	// GoogleBilling --------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addlist);

		// The order matters: db is opened and top and bottom are built before init_Config uses
		// them, and init_Config fills mConfig before init_point and init_coupon read it.
		mContext = this;
		common = new Common(this);
		storage = new AppStorage(this);
		db = new DBAdapter(this.mContext);
		db.open();
		aq = new AQuery(this);

		mUser = new User();
		mConfig = new ConfigItem();

		top = new MenuTop(this);
		bottom = new MenuBottom(this);

		// Missing extras default to 0, so the first tab opens when "seltab" is absent. A value
		// outside 0 to 3 would overrun the tab arrays in setTab.
		Intent intent = getIntent();
		subTopMenu = intent.getIntExtra("stm", 0);
		subBottomMenu = intent.getIntExtra("stb", 0);
		subTapMenu = intent.getIntExtra("seltab", 0);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		screenDensity = dm.density;

		// First load of config and user. onResume repeats it, so the top bar is refreshed when the
		// screen comes back.
		init_Config();

		// Connects the billing client before any price button can be pressed; purchase results
		// arrive later through the listener set here.
		initBillingClient();

		init_tab();
		init_point();
		init_coupon();
		// Must follow init_tab, which fills the view arrays setTab walks.
		setTab(subTapMenu);

	}

	@Override
	public void onBackPressed() {
		// Used throughout as the single way to close the screen, including from error paths and
		// the server-success path, so every exit gets the same fade transition.
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads config and user so points changed elsewhere show in the top bar when this screen
		// returns to the front.
		init_Config();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (aq != null)
			aq = null;

		// The database opened in onCreate is closed here; callbacks that arrive after this point
		// still reach db through the result handlers.
		db.close();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String result = "";
		// Only a RESULT_OK answer to ACT_OUT whose "pay" extra equals "ok" closes the screen; any
		// other result leaves it open.
		if (requestCode == ACT_OUT) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					result = data.getStringExtra("pay");
					if (result.equals("ok"))
						onBackPressed();
				}
			}
		}
	}

	// GoogleBilling --------------------------------------------------------

	private void initBillingClient() {

		// The purchase listener receives results of launchBillingFlow. It acts on a purchase only
		// when the response is OK and the purchase list is non-null; the cancel and already-owned
		// branches do nothing.
		mBillingClient = BillingClient.newBuilder(this).setListener(new PurchasesUpdatedListener() {
			@Override
			public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
				LOG.d("AddList", "onPurchasesUpdated - getResponseCode - " + billingResult.getResponseCode());

				LOG.d("AddList", "billingResult.getResponseCode() - " + billingResult.getResponseCode());

				// A null list with OK is treated like any other non-success and falls through the
				// else-if chain.
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {

					for (Purchase purchase : purchases) {
						LOG.d("mPurchaseFinishedListener",
								"purchase.getSkus().get(0)=" + purchase.getSkus().get(0));
						LOG.d("mPurchaseFinishedListener", "purchase.getSkus()=" + purchase.getSkus());
						LOG.d("mPurchaseFinishedListener", "mPID=" + mPID);
						// Only the purchase whose SKUs include the product chosen on this screen
						// is processed. For example, after add_ivBtn2, mPID is PM_ITEM02, and any
						// other product in the list is skipped.
						if (purchase.getSkus().contains(mPID)) {
							// Consumption starts before the receipt is copied so that the same
							// product can be bought again; handlePurchase only consumes purchases
							// in the PURCHASED state.
							handlePurchase(purchase);

							// 구매완료된 영수증 정보
							mOrderId = purchase.getOrderId();
							mPurchaseToken = purchase.getPurchaseToken();
							mProductId = mPID;
							mPurchaseTime = Long.toString(purchase.getPurchaseTime());
							mSignature = purchase.getSignature();
							mOriginalJson = purchase.getOriginalJson();

							LOG.d("mPurchaseFinishedListener", "mOrderId=" + mOrderId);
							LOG.d("mPurchaseFinishedListener", "mProductId=" + mProductId);

							// 포인트 지급
							try {
								// The server report is posted to the UI thread because
								// setPoint_log and its callback touch views and show toasts.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										setPoint_log();
									}
								});

							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(mContext,
										"코인 충전에 오류가 발생하였습니다.\n운영자에게 문의하시기 바랍니다.",
										Toast.LENGTH_LONG).show();
							}

						}
					}

				} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
					// 사용자가 결제창에서 취소한 경우

				} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
					// 고객이 이미 해당 상품을 가지고 있는 경우

				} else {

				}

			}
		}).enablePendingPurchases().build();

		// Connects asynchronously. On success it looks for earlier purchases of the current mPID
		// that were never consumed; on disconnect it closes the screen.
		mBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				Log.v("AddList",
						"onBillingSetupFinished - ResposneCode " + billingResult.getResponseCode());
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					// The billing client is ready. You can query purchases here.

					// 소모되지 않은 기존 구매 내역을 조회하여 소모 처리
					mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
							new PurchasesResponseListener() {
								@Override
								public void onQueryPurchasesResponse(BillingResult billingResult,
																	 List<Purchase> purchases) {
									// Each PURCHASED item whose SKUs contain mPID is consumed
									// here, without a server report.
									if (!purchases.isEmpty()) {
										// 구매정보 확인
										for (Purchase purchase : purchases) {
											if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
												if (purchase.getSkus().contains(mPID))
													handlePurchase(purchase);
											}
										}
									}
								}
							});

				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				// Losing the billing service shows a toast and ends the screen, so no purchase can
				// start without a connection.
				Toast.makeText(mContext,
						"결제서비스 연결에 문제가 있습니다.\n잠시후에 이용해주시기 바랍니다. ",
						Toast.LENGTH_LONG).show();

				onBackPressed();
			}
		});

		// Logs only; consumption failure neither blocks the server report nor retries.
		mConsumeListener = new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String outToken) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					// 상품을 성공적으로 소모하였습니다. 소모된 상품
					LOG.d("PayForm",
							"ConsumeResponseListener - 상품을 성공적으로 소모하였습니다. 소모된 상품 => "
									+ outToken);
				} else {
					LOG.d("PayForm",
							"ConsumeResponseListener - 상품 소모에 실패하였습니다. 오류코드 ("
									+ billingResult.getResponseCode() + "), 대상 상품 코드: " + outToken);
				}
			}
		};
	}

	/**
	 * Consumes a PURCHASED purchase by its token; PENDING and UNSPECIFIED_STATE purchases are left
	 * as they are.
	 */
	void handlePurchase(Purchase purchases) {

		if (purchases.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
			ConsumeParams consumeParams = ConsumeParams.newBuilder()
					.setPurchaseToken(purchases.getPurchaseToken())
					.build();

			// The result arrives in mConsumeListener, asynchronously.
			mBillingClient.consumeAsync(consumeParams, mConsumeListener);

		} else if (purchases.getPurchaseState() == Purchase.PurchaseState.PENDING) {
			// 결재가 확실히 완료되지 않았지만 프로세스가 시작되었습니다.

		} else if (purchases.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
			// 알 수 없는 구매 상태

		}

	}

	/**
	 * 상품 정보를 받아 결제창을 띄우는 함수
	 */
	private void getSkuDetailList() {

		// 상품 LIST 정보 불러오기
		List<String> skuList = new ArrayList<String>(); // 상품 LIST 정보를 담아둘 ArrayList

		// The query asks for just one product, the one the user picked, so the reply normally
		// holds at most one entry.
		skuList.add(mPID);

		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

		// On a valid reply this callback launches the purchase screen itself; its outcome comes
		// back through onPurchasesUpdated.
		mBillingClient.querySkuDetailsAsync(params.build(),
				new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(BillingResult billingResult,
													 List<SkuDetails> skuDetailsList) {
						// Any non-OK response closes the screen rather than leaving a dialog open.
						if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
							// 에러 발생 했을시

							LOG.d("PayForm",
									"(인앱) 상품 정보를 가지고 오던 중 오류가 발생했습니다.\n오류코드: "
											+ billingResult.getResponseCode());
							onBackPressed();
							return;
						}

						// A null list also closes the screen; an empty list goes on and ends at
						// the "오류발생1" toast below.
						if (skuDetailsList == null) {
							LOG.d("PayForm", "(인앱) 상품 정보가 존재하지 않습니다.");
							onBackPressed();
							return;
						}
						LOG.d("PayForm", "(인앱) 응답 받은 데이터 숫자: " + skuDetailsList.size());
						mSkuDetailsList_item = skuDetailsList;

						// 상품정보를 가져온 후 구매창 띄우는 코드
						SkuDetails mSkuDetails_item = null;
						if (mSkuDetailsList_item != null) {
							// Picks the first entry whose SKU equals mPID exactly; other entries
							// are ignored.
							for (int i = 0; i < mSkuDetailsList_item.size(); i++) {
								SkuDetails details = mSkuDetailsList_item.get(i);

								if (details.getSku().equals(mPID)) {
									mSkuDetails_item = details;
									break;
								}
							}

						} else {
							Toast.makeText(mContext, "결제 상품을 확인하는중 오류발생2.\n잠시후에 이용해주시기 바랍니다.",
									Toast.LENGTH_LONG).show();
							return;
						}

						// Reached when the reply held no entry for mPID; the screen stays open so
						// the user can try again.
						if (mSkuDetails_item == null) {
							Toast.makeText(mContext, "결제 상품을 확인하는중 오류발생1.\n잠시후에 이용해주시기 바랍니다.",
									Toast.LENGTH_LONG).show();
							return;
						}

						// 구매창 띄우기
						BillingFlowParams flowParams_item = BillingFlowParams.newBuilder()
								.setSkuDetails(mSkuDetails_item)
								.build();

						// Needs this activity as the host of the purchase screen.
						mBillingClient.launchBillingFlow(AddList.this, flowParams_item);
					}
				});

	}

	// GoogleBilling --------------------------------------------------------

	private void init_Config() {

		String s = "", s1 = "", s2 = "", s3 = "";

		try {
			// Any exception in this block, including one from the database, is only logged, so the
			// top bar may keep its previous values.
			mConfig = db.getConfigItem();

			// With no stored member, a guest user with fixed defaults is built so the top bar
			// still has a name and a date to show.
			if (db.countMember() > 0) {
				mUser = db.getSelectUser();
				MainActivity.isMember = true;
			} else {
				// 저장된 사용자가 없을경우
				MainActivity.isMember = false;
				// The guest birth date must keep the yyyyMMdd form because it is cut by position
				// just below.
				mUser.setName("손님");
				mUser.setBymd("19800101");
				mUser.setBtime("0000");
				mUser.setBleap(1);
				mUser.setSex(1);
				mUser.setMarried("N");
			}

			s = mUser.getName();
			// getBymd() is split by position: "19800101" gives s1 "1980", s2 "01" and s3 "01",
			// shown as "1980.01.01". A value shorter than 8 characters throws and ends in the
			// catch.
			s1 = mUser.getBymd().substring(0, 4);
			s2 = mUser.getBymd().substring(4, 6);
			s3 = mUser.getBymd().substring(6, 8);
			// The top bar gets the name, the date and getMp() passed through addComma.
			top.init(0, s + " " + s1 + "." + s2 + "." + s3 + " ",
					common.addComma(mConfig.getMp()));
			top.showTopMenu(false);

			// The bottom menu is re-initialised on each call, so onResume also refreshes it.
			bottom.init(subBottomMenu);

		} catch (Exception e) {
			// Errors are only logged; the screen keeps working with whatever was loaded before the
			// failure.
			LOG.e("AddList", "initConfig=" + e.toString());
		}

	}

	/**
	 * Looks up the tab views by their paired ids and makes both the tab image and its layout call
	 * setTab with their own index.
	 */
	private void init_tab() {

		int ii = 0;

		// 메뉴 탭 생성
		for (ii = 0; ii < ivTabMenus.length; ii++) {
			ivTabMenus[ii] = (ImageView) findViewById(idIvTabMenus[ii]);
			// A final copy of the loop index is captured so each listener keeps its own tab number
			// instead of the loop's last value.
			final int selMenu = ii;
			ivTabMenus[ii].setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					setTab(selMenu);
				}
			});
		}
		for (ii = 0; ii < ivTabSp.length; ii++) {
			ivTabSp[ii] = (ImageView) findViewById(idIvTabSp[ii]);
		}
		// The layouts get the same handler as the images, so a tap anywhere on a tab switches to
		// it.
		for (ii = 0; ii < layoutTabMenus.length; ++ii) {
			layoutTabMenus[ii] = (LinearLayout) findViewById(idLayoutTabMenus[ii]);
			final int selMenu = ii;
			layoutTabMenus[ii].setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					setTab(selMenu);
				}
			});
		}

		// 컨텐츠 탭 생성
		for (ii = 0; ii < layoutTabContent.length; ++ii) {
			// Content panes get no listener; setTab only shows and hides them.
			layoutTabContent[ii] = (LinearLayout) findViewById(idLayoutTabContent[ii]);
		}

	}

	/**
	 * Draws the current getMp() as one image per digit followed by a suffix image, then wires the
	 * eight price buttons.
	 */
	private void init_point() {

		int ii;
		String s = "";

		LinearLayout point = (LinearLayout) findViewById(R.id.use_layoutPoint);

		// Each digit picks a mipmap by name: for 1250 the images are use_no_1, use_no_2, use_no_5
		// and use_no_0. The number is read once when the screen is built and is not redrawn after
		// a purchase.
		for (ii = 0; ii < Integer.toString(mConfig.getMp()).length(); ii++) {
			s = Integer.toString(mConfig.getMp()).substring(ii, ii + 1);
			ImageView p1 = new ImageView(this);
			p1.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			p1.setImageResource(
					getResources().getIdentifier("use_no_" + s, "mipmap", "com.solnotro.unse"));
			point.addView(p1);
		}

		// The use_no_p image always follows the digits.
		ImageView p2 = new ImageView(this);
		p2.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		p2.setImageResource(R.mipmap.use_no_p);

		point.addView(p2);

		// 버튼정보
		((AQuery) aq.id(R.id.add_ivBtn1)).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each button sets the product id and type before payForm, because payForm and
				// onBuyItem read them from the fields. The first argument is the bonus added to
				// the price for display, and the second is the cash amount.
				mPID = PM_ITEM01;
				mType = 1;
				payForm(0, 1000);
			}
		});
		((AQuery) aq.id(R.id.add_ivBtn2)).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPID = PM_ITEM02;
				mType = 2;
				payForm(200, 2500);
			}
		});
		((AQuery) aq.id(R.id.add_ivBtn3)).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPID = PM_ITEM03;
				mType = 3;
				payForm(300, 3500);
			}
		});
		((AQuery) aq.id(R.id.add_ivBtn4)).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPID = PM_ITEM04;
				mType = 4;
				payForm(600, 5500);
			}
		});
		((AQuery) aq.id(R.id.add_ivBtn5)).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPID = PM_ITEM05;
				mType = 5;
				payForm(1500, 9900);
			}
		});
		((AQuery) aq.id(R.id.add_ivBtn6)).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPID = PM_ITEM06;
				mType = 6;
				payForm(4000, 19900);
			}
		});
		((AQuery) aq.id(R.id.add_ivBtn7)).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPID = PM_ITEM07;
				mType = 7;
				payForm(10000, 39900);
			}
		});
		((AQuery) aq.id(R.id.add_ivBtn8)).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPID = PM_ITEM08;
				mType = 8;
				payForm(18000, 59900);
			}
		});

	}

	/**
	 * Shows the stored number, starts the server fetch of its status and wires the number and
	 * coupon inputs.
	 */
	private void init_coupon() {

		// 포춘번호 및 쿠폰번호 접근

		aq.id(R.id.ulist_tvFno1).text(mConfig.getFno());

		// 포춘번호 상태 가져오기 및 적용
		fno_getData();

		aq.id(R.id.ulist_ivFnoSend).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fno_Send();
			}
		});
		aq.id(R.id.ulist_ivFnoSend).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fno_KakaoSend();
			}
		});

		// Both inputs accept digits only through editFilter; the number input is further capped at
		// six bytes by mWatcherFno.
		add_etFno = (EditText) findViewById(R.id.add_etFno);
		add_etFno.setFilters(new InputFilter[] { editFilter });
		add_etFno.addTextChangedListener(mWatcherFno);

		aq.id(R.id.add_btnFno).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fno_Send();
			}
		});

		// The coupon watcher does nothing, so coupon length is only checked when the button is
		// pressed.
		add_etCoupon = (EditText) findViewById(R.id.add_etCoupon);
		add_etCoupon.setFilters(new InputFilter[] { editFilter });
		add_etCoupon.addTextChangedListener(mWatcherCoupon);

		aq.id(R.id.add_btnCoupon).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				coupon_Send();
			}
		});

	}

	/**
	 * Shows the attendance item state from my_force_attend, which fno_getData_showResult sets just
	 * before calling this.
	 */
	private void init_force() {

		// At level 5 or above the title, hidden body and button, and the level-5 image mark the
		// end state.
		if (my_force_attend >= 5) {
			aq.id(R.id.add_tvAttendTitle).text(getString(R.string.msg_plevel));
			aq.id(R.id.add_tvAttendBody).gone();
			aq.id(R.id.add_btnAttend).gone();
			aq.id(R.id.add_ivAttend).image(R.mipmap.force_level5);
		} else {
			aq.id(R.id.add_tvAttendTitle).text("[출석물약]");
			aq.id(R.id.add_tvAttendBody).text("아이템을 더이상 구매할 수 없습니다.");
			aq.id(R.id.add_btnAttend).text("종 료").visibility(View.GONE);
			// Below 5 the image for the next level is shown: my_force_attend 2 loads force_level3.
			aq.id(R.id.add_ivAttend).image(
					getApplicationContext().getResources().getIdentifier(
							"force_level" + (my_force_attend + 1), "mipmap", "com.solnotro.unse"));
		}

	}

	/**
	 * Same logic as init_force, driven by my_force_payback: a value of 0 loads force_level1, and 5
	 * or more shows the end state.
	 */
	private void init_payback() {

		if (my_force_payback >= 5) {
			aq.id(R.id.add_tvPaybackTitle).text(getString(R.string.msg_clevel));
			aq.id(R.id.add_tvPaybackBody).gone();
			aq.id(R.id.add_btnPayBack).gone();
			aq.id(R.id.add_ivPayback).image(R.mipmap.force_level5);
		} else {
			aq.id(R.id.add_tvPaybackTitle).text("[페이백아이템]");
			aq.id(R.id.add_tvPaybackBody).text("아이템을 더이상 구매할 수 없습니다.");
			aq.id(R.id.add_btnPayBack).text("종 료").visibility(View.GONE);
			aq.id(R.id.add_ivPayback).image(getApplicationContext().getResources()
					.getIdentifier("force_level" + (my_force_payback + 1), "mipmap", "com.solnotro.unse"));
		}

	}

	/**
	 * Asks the user to confirm a purchase. pb is only used in the message, and pay is stored in
	 * mPay for onBuyItem and setPoint_log.
	 */
	private void payForm(int pb, final int pay) {

		final Dialog dialog;
		String s = "";

		dialog = new Dialog(AddList.this, R.style.Theme_Transparent);
		dialog.setContentView(R.layout.pop1);

		// mPay is stored as soon as the dialog opens, even if the user then cancels; the next
		// button press overwrites it.
		mPay = pay;

		((LinearLayout) dialog.findViewById(R.id.pop_layoutBox))
				.setBackgroundResource(R.mipmap.pop_box_bg2);
		((TextView) dialog.findViewById(R.id.pop_tvTitle)).setText(getString(R.string.title_info)); // 제목
		((ImageView) dialog.findViewById(R.id.pop_ivIcon)).setVisibility(View.GONE); // 앞이미지

		TextView msg = (TextView) dialog.findViewById(R.id.pop_tvMsg);
		msg.setPadding(0, (int) (20.0f * screenDensity), 0, (int) (20.0f * screenDensity));
		// The points shown are pb plus pay: for payForm(200, 2500) the dialog offers 2700 points
		// for 2500 in cash, each formatted by addComma.
		s = common.addComma(pb + pay)
				+ " 포인트를 충전하시겠습니까?" + "\n" + "현금 "
				+ common.addComma(pay) + "원 결제가 진행 됩니다.";
		msg.setText(s);

		LinearLayout btn1 = ((LinearLayout) dialog.findViewById(R.id.pop_layoutBtn1));
		LinearLayout btn2 = ((LinearLayout) dialog.findViewById(R.id.pop_layoutBtn2));
		TextView btnText1 = (TextView) dialog.findViewById(R.id.pop_tvBtn1);
		TextView btnText2 = (TextView) dialog.findViewById(R.id.pop_tvBtn2);

		dialog.setCancelable(true);
		btnText1.setText(getString(R.string.title_confirm));
		btnText2.setText(getString(R.string.title_cancel));

		btn1.setVisibility(View.VISIBLE);
		// Confirm closes the dialog before starting the purchase, so the billing screen or PayForm
		// is not covered by it.
		btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
				onBuyItem();
			}
		});

		btn2.setVisibility(View.VISIBLE);
		btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Fetches the status of the user's own number. The reply fills the my_* fields and the level
	 * displays, and a bad reply closes the screen.
	 */
	private void fno_getData() {

		StringBuilder url = new StringBuilder();
		url.append("https://api.service-host.example/mapp").append("/fnodata.asp");

		String PN = storage.getConfigPn();

		// A stored number outside 10 to 11 characters closes the screen before any request;
		// fno_Send, coupon_Send and setPoint_log repeat this check.
		if (PN.length() < 10 || PN.length() > 11) {
			common.showToast(getString(R.string.err_phone), Toast.LENGTH_SHORT);
			onBackPressed();
			return;
		}

		String pnEnc = storage.getConfigPnEnc();
		String domain = common.str_replace(".", "#", getString(R.string.domain));
		// Built the same way in every request on this screen: the domain string with "." replaced
		// by "#", plus a fixed suffix, passed through setFortune82 with mode 0.
		String akEnc = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), domain + "=5518");

		Map<String, String> params = new HashMap<String, String>();
		params.put("pn", pnEnc); // 1.전화번호
		params.put("ak", akEnc); // 2.서비스코드

		// Runs asynchronously with the progcir view as the progress indicator; the callback runs
		// after the reply or a failure.
		aq.progress(R.id.progcir)
				.ajax(url.toString(), params, String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String json, AjaxStatus status) {

						String result = "";
						// A null body, such as after a network failure, only restores the number
						// from config, and the screen stays open.
						if (json != null) {
							result = common.setFortune82(1, mConfig.getEk(), mConfig.getEi(), json);
							fno_getData_showResult(result);
						} else {
							// 오류
							aq.id(R.id.ulist_tvFno1).text(mConfig.getFno());
						}
					}
				});

	}

	/**
	 * Parses the status reply. Only a "code" of "0000" applies the values; any other code, a parse
	 * error, or null or empty input shows err_page and closes the screen.
	 */
	private void fno_getData_showResult(String strJson) {

		JSONObject jsonObj = null;
		JSONArray jarRow = null, jarHead = null;
		String s = "", todayStr = "";
		boolean is_err = false;

		// Null and empty input are flagged before parsing so they go straight to the error path.
		if (strJson == null)
			is_err = true;
		if ("".equals(strJson))
			is_err = true;

		try {

			if (is_err == false) {
				// names() and toJSONArray(names) give two parallel arrays, keys and values, with
				// the same index. An object without keys makes names() return null, and the
				// following calls end in the general catch.
				jsonObj = new JSONObject(strJson);
				jarHead = jsonObj.names();
				jarRow = jsonObj.toJSONArray(jarHead);

				// Keys not listed below are ignored, and a missing key keeps the field's earlier
				// value.
				for (int i = 0; i < jarRow.length(); i++) {
					if (jarHead.getString(i).equals("code"))
						s = jarRow.getString(i);
					if (jarHead.getString(i).equals("m1"))
						my_regdate = jarRow.getString(i);
					if (jarHead.getString(i).equals("m2"))
						my_fno = jarRow.getString(i);
					if (jarHead.getString(i).equals("m3"))
						my_force_attend = jarRow.getInt(i);
					if (jarHead.getString(i).equals("m4"))
						my_force_payback = jarRow.getInt(i);
					if (jarHead.getString(i).equals("m5"))
						my_fno_cnt = jarRow.getInt(i);
				}

				if (s.equals("0000")) {
					// If DateDiff reports 12 days between m1 and today, my_fno_day becomes 18; at
					// 30 days or more it is 0 or less and the number can no longer be used.
					todayStr = common.getTodayStr("yyyyMMdd");
					// 포춘번호 사용가능일 처리 - 등록일로부터 30일
					my_fno_day = 30 - common.DateDiff("d", my_regdate, todayStr, "yyyyMMdd", null);
					aq.id(R.id.ulist_tvFno1).text(my_fno);
					// The remaining count is 3 minus m5: with m5 equal to 1 the label reads
					// "(2회남음)".
					aq.id(R.id.add_tvFnoCount).text("(" + (3 - my_fno_cnt) + "회남음)").visible();

					// Both level views are drawn only after the m3 and m4 values are read.
					init_force();
					init_payback();
					is_err = false;
				} else {
					is_err = true;
				}
			}

		} catch (JSONException e) {
			LOG.e("AddList", e.toString());
			is_err = true;
		} catch (ArrayIndexOutOfBoundsException e1) {
			LOG.e("AddList", e1.toString());
			is_err = true;
		} catch (Exception e) {
			LOG.e("AddList", e.toString());
			is_err = true;
		}

		// Closes the screen on every failure of this fetch, so the other tabs cannot be used
		// without a valid status.
		if (is_err) {
			// 오류
			aq.id(R.id.ulist_tvFno1).text(mConfig.getFno());
			common.showToast(getString(R.string.err_page), Toast.LENGTH_SHORT);
			onBackPressed();
		}

	}

	/**
	 * Applies the same count and day limits as fno_Send, then only shows a toast; no request is
	 * sent.
	 */
	private void fno_KakaoSend() {

		if (my_fno_cnt > 2) {
			drawPopMsg(1, 0, getString(R.string.title_info), getString(R.string.err_fno_cnt));
			return;
		}

		if (my_fno_day < 1) {
			drawPopMsg(1, 0, getString(R.string.title_info), getString(R.string.err_fno_day));
			return;
		}

		common.showToast("포춘번호 전달 서비스는 종료 되었습니다.", Toast.LENGTH_SHORT);

	}

	/**
	 * Registers another user's number. Local checks run first (length, status loaded, not the
	 * user's own number, uses left, days left), and only then is the request sent.
	 */
	private void fno_Send() {

		if (add_etFno.getText().toString().trim().length() != 6) {
			drawPopMsg(1, 0, getString(R.string.title_info), getString(R.string.err_fno_len6));
			return;
		}

		// my_fno is set only once fno_getData has answered. Until then the user is asked to wait.
		if (my_fno == null) {
			drawPopMsg(1, 0, getString(R.string.title_info), getString(R.string.err_wait));
			return;
		}

		// Compares the trimmed input with the user's own number from the server.
		if (my_fno.equals(add_etFno.getText().toString().trim())) {
			drawPopMsg(1, 0, getString(R.string.title_info), getString(R.string.err_fno_my));
			return;
		}

		// my_fno_cnt of 3 or more means all three uses are spent.
		if (my_fno_cnt > 2) {
			drawPopMsg(1, 0, getString(R.string.title_info), getString(R.string.msg_fno_use));
			return;
		}

		if (my_fno_day < 1) {
			drawPopMsg(1, 0, getString(R.string.title_info), getString(R.string.err_fno_day));
			return;
		}

		StringBuilder url = new StringBuilder();
		url.append("https://api.service-host.example/mapp").append("/fnosend.asp");

		String PN = storage.getConfigPn();

		// Unlike fno_getData, the toast here passes 0 as its duration.
		if (PN.length() < 10 || PN.length() > 11) {
			common.showToast(getString(R.string.err_phone), 0);
			onBackPressed();
			return;
		}

		String pnEnc = storage.getConfigPnEnc();
		String domain = common.str_replace(".", "#", getString(R.string.domain));
		String akEnc = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), domain + "=5518");

		// The server gets the user's own number and the entered one joined by "=", for example
		// "123456=654321" before setFortune82.
		String PNENC = my_fno + "=" + add_etFno.getText().toString().trim();
		String PNENC1 = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), PNENC);

		Map<String, String> params = new HashMap<String, String>();
		params.put("pn", pnEnc); // 1.전화번호
		params.put("ak", akEnc); // 2.서비스코드
		// The "fd" value carries both numbers in one field.
		params.put("fd", PNENC1);

		((AQuery) aq.progress(R.id.progcir))
				.ajax(url.toString(), params, String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String json, AjaxStatus status) {

						String result = "";
						if (json != null) {
							result = common.setFortune82(1, mConfig.getEk(), mConfig.getEi(), json);
							fno_Send_showResult(result);
						} else {
							drawPopMsg(1, 0, getString(R.string.title_info), getString(R.string.err_wait2));
						}
					}
				});

	}

	/**
	 * Handles the registration reply. Whatever the code, the server's "desc" text is shown; points
	 * and counts change only on "0000".
	 */
	private void fno_Send_showResult(String strJson) {

		JSONObject jsonObj = null;
		JSONArray jarRow = null, jarHead = null;
		String s = "", desc = "", todayStr = "";
		int p = 0;
		boolean is_err = false;

		if (strJson == null)
			is_err = true;
		if ("".equals(strJson))
			is_err = true;

		try {

			if (is_err == false) {
				// The input is cleared before parsing, so it is emptied even when the reply turns
				// out to be invalid.
				add_etFno.setText(null);

				jsonObj = new JSONObject(strJson);
				jarHead = jsonObj.names();
				jarRow = jsonObj.toJSONArray(jarHead);

				for (int i = 0; i < jarRow.length(); i++) {
					if (jarHead.getString(i).equals("code"))
						s = jarRow.getString(i);
					if (jarHead.getString(i).equals("desc"))
						desc = jarRow.getString(i);
					if (jarHead.getString(i).equals("m1"))
						my_fno_cnt = jarRow.getInt(i);
					if (jarHead.getString(i).equals("p"))
						p = jarRow.getInt(i);
				}

				// Recomputes the remaining days and uses from the new m1 count, in the same way as
				// fno_getData_showResult.
				if (s.equals("0000")) {
					todayStr = common.getTodayStr("yyyyMMdd");
					// 포춘번호 사용가능일 처리 - 등록일로부터 30일
					my_fno_day = 30 - common.DateDiff("d", my_regdate, todayStr, "yyyyMMdd", null);
					((AQuery) aq.id(R.id.add_tvFnoCount).text("(" + (3 - my_fno_cnt) + "회남음)")).visible();
					// Points from "p" are added to the stored value and saved: with getMp() 500
					// and p 100 the database gets 600. The digit images from init_point are not
					// redrawn.
					mConfig.setMp(mConfig.getMp() + p);
					db.updateConfig_Mp(mConfig.getMp());
					is_err = false;
				}

				// A reply with a non-"0000" code is not an error here; its desc is shown as the
				// message.
				drawPopMsg(1, 0, getString(R.string.title_info), desc);
				is_err = false;
			}

		} catch (JSONException e) {
			LOG.e("AddList", e.toString());
			is_err = true;
		} catch (ArrayIndexOutOfBoundsException e1) {
			LOG.e("AddList", e1.toString());
			is_err = true;
		} catch (Exception e) {
			LOG.e("AddList", e.toString());
			is_err = true;
		}

		if (is_err) {
			drawPopMsg(1, 0, getString(R.string.title_info), getString(R.string.err_wait2));
		}

	}

	/**
	 * Redeems a coupon. The input must have at least 8 digits, and the reply is handled by
	 * coupon_Send_showResult.
	 */
	private void coupon_Send() {

		if (add_etCoupon.getText().toString().trim().length() < 8) {
			drawPopMsg(1, 0, getString(R.string.title_info), getString(R.string.msg_coupon_input));
			return;
		}

		StringBuilder url = new StringBuilder();
		url.append("https://api.service-host.example/mapp").append("/couponsend.asp");

		String PN = storage.getConfigPn();

		if (PN.length() < 10 || PN.length() > 11) {
			common.showToast(getString(R.string.err_phone), 0);
			onBackPressed();
			return;
		}

		String pnEnc = storage.getConfigPnEnc();
		String domain = common.str_replace(".", "#", getString(R.string.domain));
		String akEnc = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), domain + "=5518");

		// The trimmed coupon number goes through setFortune82 in mode 0 like the other fields.
		String cnoEnc = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(),
				add_etCoupon.getText().toString().trim());

		Map<String, String> params = new HashMap<String, String>();
		params.put("pn", pnEnc); // 전화번호
		params.put("ak", akEnc); // 서비스코드
		params.put("cno", cnoEnc); // 쿠폰번호

		((AQuery) aq.progress(R.id.progcir))
				.ajax(url.toString(), params, String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String json, AjaxStatus status) {

						String result = "";
						if (json != null) {
							result = common.setFortune82(1, mConfig.getEk(), mConfig.getEi(), json);
							coupon_Send_showResult(result);
						} else {
							drawPopMsg(1, 0, getString(R.string.title_info), getString(R.string.err_wait2));
						}
					}
				});

	}

	/**
	 * Same parsing scheme as fno_Send_showResult, with keys "code", "desc" and "p".
	 */
	private void coupon_Send_showResult(String strJson) {

		JSONObject jsonObj = null;
		JSONArray jarRow = null, jarHead = null;
		String s = "", desc = "";
		int p = 0;
		boolean is_err = false;

		if (strJson == null)
			is_err = true;
		if ("".equals(strJson))
			is_err = true;

		try {

			if (is_err == false) {
				add_etCoupon.setText(null);

				jsonObj = new JSONObject(strJson);
				jarHead = jsonObj.names();
				jarRow = jsonObj.toJSONArray(jarHead);

				for (int i = 0; i < jarRow.length(); i++) {
					if (jarHead.getString(i).equals("code"))
						s = jarRow.getString(i);
					if (jarHead.getString(i).equals("desc"))
						desc = jarRow.getString(i);
					if (jarHead.getString(i).equals("p"))
						p = jarRow.getInt(i);
				}

				// Only "0000" adds p to the points and saves them; other codes just show desc.
				if (s.equals("0000")) {
					mConfig.setMp(mConfig.getMp() + p);
					db.updateConfig_Mp(mConfig.getMp());
					is_err = false;
				}

				// desc is empty if the reply had no "desc" key, giving an empty popup.
				drawPopMsg(1, 0, getString(R.string.title_info), desc);
				is_err = false;
			}

		} catch (JSONException e) {
			LOG.e("AddList", e.toString());
			is_err = true;
		} catch (ArrayIndexOutOfBoundsException e1) {
			LOG.e("AddList", e1.toString());
			is_err = true;
		} catch (Exception e) {
			LOG.e("AddList", e.toString());
			is_err = true;
		}

		if (is_err) {
			drawPopMsg(1, 0, getString(R.string.title_info), getString(R.string.err_wait2));
		}

	}

	/**
	 * 팝업창 화면
	 * 
	 * @param form 1: 확인 버튼만, 2: 확인/취소 버튼
	 * @param title 제목
	 * @param message 메시지 (HTML)
	 */
	private void drawPopMsg(int form, int imgName, String title, String message) {

		final Dialog dialog;

		// Builds the same pop1 layout that payForm uses; only title, message and buttons differ.
		dialog = new Dialog(AddList.this, R.style.Theme_Transparent);
		dialog.setContentView(R.layout.pop1);

		((LinearLayout) dialog.findViewById(R.id.pop_layoutBox))
				.setBackgroundResource(R.mipmap.pop_box_bg2);
		((TextView) dialog.findViewById(R.id.pop_tvTitle)).setText(title); // 제목
		((ImageView) dialog.findViewById(R.id.pop_ivIcon)).setVisibility(View.GONE); // 앞이미지

		TextView msg = (TextView) dialog.findViewById(R.id.pop_tvMsg);
		// message is rendered as HTML, so server "desc" text may contain markup.
		msg.setText(Html.fromHtml(message)); // 메시지
		msg.setPadding(0, (int) (20.0f * screenDensity), 0, (int) (20.0f * screenDensity));

		LinearLayout btn1 = ((LinearLayout) dialog.findViewById(R.id.pop_layoutBtn1));
		LinearLayout btn2 = ((LinearLayout) dialog.findViewById(R.id.pop_layoutBtn2));
		TextView btnText1 = (TextView) dialog.findViewById(R.id.pop_tvBtn1);
		TextView btnText2 = (TextView) dialog.findViewById(R.id.pop_tvBtn2);

		// Form 1 hides the second button and gives the first a single-button background.
		if (form == 1) {
			dialog.setCancelable(true);
			btnText1.setText(getString(R.string.title_confirm));
			btn2.setVisibility(View.GONE);
			btn1.setVisibility(View.VISIBLE);

			btn1.setBackgroundResource(R.mipmap.pop_bottom_bg1);

			btn1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
		} else if (form == 2) {
			// Form 2 shows both buttons, and both only dismiss. Any other form value leaves the
			// layout's own button setup with no click handlers.
			dialog.setCancelable(true);
			btnText1.setText(getString(R.string.title_confirm));
			btnText2.setText(getString(R.string.title_cancel));

			btn1.setVisibility(View.VISIBLE);
			btn1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			btn2.setVisibility(View.VISIBLE);
			btn2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
		}

		dialog.show();

	}

	// 탭 클릭 처리
	private void setTab(int selMenu) {

		// Marks the selected tab and shows its pane; selMenu must be 0 to 3.
		int ii = 0;

		// Every tab is reset first, so only the selected one keeps the highlight background.
		for (ii = 0; ii < layoutTabMenus.length; ++ii) {
			layoutTabMenus[ii].setBackgroundResource(R.drawable.ptn_tab_menu_bg);
		}
		layoutTabMenus[selMenu].setBackgroundResource(R.mipmap.tab_menu_bg_sel);

		for (ii = 0; ii < ivTabSp.length; ii++) {
			ivTabSp[ii].setVisibility(View.VISIBLE);
		}

		// The separators next to the selected tab are hidden: separator i is hidden when tab i or
		// tab i+1 is chosen, so selMenu 2 hides ivTabSp[1] and ivTabSp[2].
		switch (selMenu) {
		case 0:
			ivTabSp[0].setVisibility(View.GONE);
			break;
		case 1:
			ivTabSp[0].setVisibility(View.GONE);
			ivTabSp[1].setVisibility(View.GONE);
			break;
		case 2:
			ivTabSp[1].setVisibility(View.GONE);
			ivTabSp[2].setVisibility(View.GONE);
			break;
		case 3:
			ivTabSp[2].setVisibility(View.GONE);
			break;
		}

		// Images are loaded by name: tab 3 uses add_tab3 normally and add_tab3_on when selected.
		for (ii = 0; ii < ivTabMenus.length; ii++) {
			ivTabMenus[ii].setImageResource(
					getResources().getIdentifier("add_tab" + (ii + 1), "mipmap", "com.solnotro.unse"));
		}
		ivTabMenus[selMenu].setImageResource(
				getResources().getIdentifier("add_tab" + (selMenu + 1) + "_on", "mipmap", "com.solnotro.unse"));

		// Exactly one content pane stays visible after this loop.
		for (ii = 0; ii < layoutTabContent.length; ++ii) {
			layoutTabContent[ii].setVisibility(View.GONE);
		}
		layoutTabContent[selMenu].setVisibility(View.VISIBLE);

		// 네트워크 미연결 시 안내
		boolean is_network = Utils.isNetworkAvailable(this);
		// Only warns when there is no network; the tab still switches.
		if (is_network == false) {
			common.showToast(getString(R.string.err_network2), Toast.LENGTH_SHORT);
		}
	}

	// 숫자만 입력 허용
	protected InputFilter editFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
				int dend) {
			// Rejects any inserted text that is not all digits, so a pasted "12a4" is dropped
			// whole. A deletion passes an empty source, which also returns "" but still deletes,
			// because the replacement was empty anyway.
			if (!Pattern.compile("^[0-9]+$").matcher(source).matches()) {
				return "";
			}
			// Returning null keeps the inserted text unchanged.
			return null;
		}
	};

	// 입력 길이 6바이트 제한
	TextWatcher mWatcherFno = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			// Counts bytes in the KSC5601 charset. With the digit filter each character is one
			// byte, so this caps the number at six digits.
			String temp = s.toString();

			try {
				// Deleting the last character edits the Editable again, so this method runs once
				// more and then finds six bytes. An unsupported charset only prints the exception.
				if (temp.getBytes("KSC5601").length > 6) {
					// 6바이트를 벗어나면 마지막글자를 삭제한다.
					s.delete(s.length() - 1, s.length());
					common.showToast(getString(R.string.err_fno_len6), Toast.LENGTH_SHORT);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * A watcher with empty methods; the coupon field has no length cap while typing.
	 */
	TextWatcher mWatcherCoupon = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Chooses the payment path after confirmation. Both paths rely on mPID, mType and mPay set by
	 * the button and payForm.
	 */
	private void onBuyItem() {

		// Only the value "G" from getPt() uses the in-app billing flow; anything else opens
		// PayForm.
		if (mConfig.getPt().equals("G")) {

			// 구글 결제창 실행
			getSkuDetailList();

		} else {

			// 자체 결재 페이지 실행 코드
			Intent intent = new Intent(mContext, PayForm.class);
			// PayForm receives the product id, type and amount under the keys "mp", "mt" and "pa".
			intent.putExtra("mp", mPID);
			intent.putExtra("mt", mType);
			intent.putExtra("pa", mPay);

			// The result returns to onActivityResult with ACT_OUT.
			startActivityForResult(intent, ACT_OUT);
		}

	}

	/**
	 * Reports a completed billing purchase to the server with the receipt fields saved in
	 * onPurchasesUpdated; the reply sets the points and closes the screen.
	 */
	private void setPoint_log() {

		StringBuilder url = new StringBuilder();
		url.append("https://api.service-host.example/mapp").append("/gm230020181107_log.asp");

		String PN = storage.getConfigPn();

		if (PN.length() < 10 || PN.length() > 11) {
			common.showToast(getString(R.string.err_phone), 0);
			onBackPressed();
			return;
		}

		String pnEnc = storage.getConfigPnEnc();

		String pt = storage.getConfigPt();

		String domain = common.str_replace(".", "#", getString(R.string.domain));
		String akEnc = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), domain + "=5518");

		StringBuilder PNENC = new StringBuilder();
		// Fields are joined with "//": order id, product id, amount, type and the phone number,
		// for example an order "A1", PM_ITEM02, 2500 and type 2 give "A1//" + PM_ITEM02 +
		// "//2500//2//" followed by the number.
		PNENC.append(mOrderId).append("//").append(mPID).append("//").append(mPay).append("//")
				.append(mType).append("//").append(PN);

		String PNENC1 = common.setFortune82(0, mConfig.getEk(), mConfig.getEi(), PNENC.toString());

		Map<String, String> params = new HashMap<String, String>();
		params.put("pn", pnEnc); // 전화번호
		params.put("ak", akEnc); // 서비스코드
		params.put("mk", "GM"); // 모듈코드 GM
		params.put("pt", pt); // 결제구분
		params.put("oe", PNENC1); // 주문ID,아이템ID,금액,타입,전화번호
		params.put("deid", ""); // 디바이스ID
		// The receipt values are URL-encoded as UTF-8, while pid and ptime are sent as they are.
		try {
			params.put("oid", URLEncoder.encode(mOrderId, "UTF-8")); // 주문ID
			params.put("pid", mProductId); // 아이템ID
			params.put("ptime", mPurchaseTime); // 구매시간
			params.put("tokn", URLEncoder.encode(mPurchaseToken, "UTF-8")); // 토큰번호
			params.put("re", URLEncoder.encode(mOriginalJson, "UTF-8")); // JSON
			params.put("sig", URLEncoder.encode(mSignature, "UTF-8")); // 서명
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		((AQuery) aq.progress(R.id.progcir))
				.ajax(url.toString(), params, String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String json, AjaxStatus status) {

						String result = "";
						// A null body shows err_wait2. The purchase is already consumed at this
						// point, so no receipt is resent from here.
						if (json != null) {
							result = common.setFortune82(1, mConfig.getEk(), mConfig.getEi(), json);
							setPoint_log_showResult(result);

						} else {
							drawPopMsg(1, 0, getString(R.string.title_info), getString(R.string.err_wait2));
						}
					}
				});

	}

	/**
	 * Handles the purchase report reply. On "0000" the stored points are replaced by p and the
	 * screen closes; other codes show desc.
	 */
	private void setPoint_log_showResult(String strJson) {

		JSONObject jsonObj = null;
		JSONArray jarRow = null, jarHead = null;
		String s = "", desc = "";
		int p = 0;
		boolean is_err = false;

		if (strJson == null)
			is_err = true;
		if ("".equals(strJson))
			is_err = true;

		try {

			if (is_err == false) {
				// The selection is cleared before parsing, so a later purchase event cannot match
				// the old product, even when the reply is invalid.
				mPID = "";
				mPay = 0;
				mType = 0;

				// Same key/value parsing as the other result handlers.
				jsonObj = new JSONObject(strJson);
				jarHead = jsonObj.names();
				jarRow = jsonObj.toJSONArray(jarHead);

				for (int i = 0; i < jarRow.length(); i++) {
					if (jarHead.getString(i).equals("code"))
						s = jarRow.getString(i);
					if (jarHead.getString(i).equals("desc"))
						desc = jarRow.getString(i);
					if (jarHead.getString(i).equals("p"))
						p = jarRow.getInt(i);
				}

				// The value from "p" replaces the stored points instead of being added, unlike the
				// coupon and number replies; a p of 0 or less keeps the old value.
				if (s.equals("0000")) {
					// 서버에서 받은 포인트로 갱신
					if (p > 0) {
						mConfig.setMp(p);
						db.updateConfig_Mp(mConfig.getMp());
					}
					common.showToast(desc, 0);
					
					// 충전이 완료 되었으면 페이지 종료
					onBackPressed();
					
				} else {
					// A non-"0000" code keeps the screen open and shows the server's text.
					drawPopMsg(1, 0, getString(R.string.title_info), desc);
				}

				is_err = false;
			}

		} catch (JSONException e) {
			LOG.e("AddList", e.toString());
			is_err = true;
		} catch (ArrayIndexOutOfBoundsException e1) {
			LOG.e("AddList", e1.toString());
			is_err = true;
		} catch (Exception e) {
			LOG.e("AddList", e.toString());
			is_err = true;
		}

		// Reached for null, empty or unparsable replies; the screen stays open with a generic
		// message.
		if (is_err) {
			drawPopMsg(1, 0, getString(R.string.title_info), getString(R.string.err_wait2));
		}
	}

	private void InitKakaoLink() {
	}

}
