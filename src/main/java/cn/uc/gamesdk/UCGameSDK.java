package cn.uc.gamesdk;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

import cn.uc.gamesdk.activity.LoginActivity;
import cn.uc.gamesdk.activity.PayActivity;
import cn.uc.gamesdk.activity.UserMgrActivity;
import cn.uc.gamesdk.config.LogCode;
import cn.uc.gamesdk.config.UrlConfig;
import cn.uc.gamesdk.service.DeviceUtil;
import cn.uc.gamesdk.service.FriendListLoader;
import cn.uc.gamesdk.service.InitManager;
import cn.uc.gamesdk.service.VipManager;
import cn.uc.gamesdk.session.CallbackRegistry;
import cn.uc.gamesdk.session.GameSession;
import cn.uc.gamesdk.util.LayoutHelper;
import cn.uc.gamesdk.util.Logger;
import cn.uc.gamesdk.info.ExInfo;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;
import cn.uc.gamesdk.info.UCFriendList;
import cn.uc.gamesdk.info.VipInfo;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * UCGameSDK对外接口说明：<br>
 * 使用的是单例模式，通过defaultSDK方法来获得该类的实例<br>
 * `initSDK`为初始化接口，需要尽早进行调用；<br>
 * `login`为登录接口，必须实现回调监听；<br>
 * `pay`为用户充值接口，必须实现回调监听；<br>
 * `getUCZoneFriendList`为 获取UC好友关系接口，必须实现回调监听；<br>
 */
public class UCGameSDK {
	private static final String logTag = "UCGameSDK";

	private static Context appContext;

	private boolean debugMode;

	private static UCGameSDK instance = null;
	private UCGameSDK() {
	}

	/**
	 * 设置LOG等级
	 * @param  loglevel LOG等级
	 */
	public void setLogLevel(UCLogLevel loglevel) {
		Logger.setLevel(loglevel);
	}
	/**
	 * 全屏模式开关<br>
	 * @param  fullScreenFlag 是否全屏
	 */
	public void setFullScreen(boolean fullScreenFlag){
		GameSession.getInstance().setFullScreen(fullScreenFlag);
	}

	/**
	 * 获取缺省的SDK实例
	 * 如果没有实例会新建单例，该函数为线程安全
	 */
	public static synchronized UCGameSDK defaultSDK() {
		// The lazy creation is guarded by the method's synchronized lock, so concurrent first
		// calls share one instance.
		if (instance == null)
			instance = new UCGameSDK();
		return instance;
	}

	/**
	 * 获取UC SDK的用户SID<br>
	 * @return UC登录后得到的UC SDK的用户SID，没有时为空字符串
	 */
	public String getSid() {
		// Returns "" when there is no session. The session is read twice, so it is assumed not to
		// change between the two reads.
		if (null != GameSession.getInstance().getSession()) {
			return GameSession.getInstance().getSession().getSid();
		}
		else {
			return "";
		}
	}

	/**
	 * 游戏需要尽早调用SDK初始化，并实现UCCallbackListener接口类<br>
	 * @param ctx 当前的Context，具体游戏的Activity的引用
	 * @param logLevel UC SDK的日志打印等级
	 * @param debugMode 是否为debug模式
	 * @param gameParams 游戏基本参数信息，GameParamInfo的参数<br>
	 *  		`gameId`为游戏编号<br>
	 * 			`serverId`为游戏服务器编号<br>
	 * 			`cpId`为CP编号<br>
	 * @param listener 初始化动作回调 UCCallbackListener<br>
	 * @throws UCCallbackListenerNullException 需要监听的对象为空的时候抛出该异常<br>
	 */
	public void initSDK(final Context ctx,
						UCLogLevel logLevel, boolean debugMode,
						GameParamInfo gameParams, final UCCallbackListener<String> listener)
		throws UCCallbackListenerNullException {

		// appContext is static and shared by all calls. Each later call (login, pay, friend list,
		// user center) overwrites it with its own ctx.
		appContext = ctx;
		Logger.setLevel(logLevel);

		this.debugMode = debugMode;

		final Context threadCtx = ctx;

		// Installs a process-wide handler that replaces any previous default handler: on any
		// uncaught exception it shows a toast, logs the stack trace, waits, goes to the home
		// screen and ends the process.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()  {

			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				// A toast needs a thread with a Looper, and the crashing thread may be the main
				// thread, which can no longer pump messages. This helper thread makes its own
				// Looper and keeps looping so the toast can show.
				new Thread(){
					@Override
					public void run() {
						Looper.prepare();
						Toast.makeText(threadCtx, "很抱歉,程序出现异常,即将退出.", Toast.LENGTH_LONG).show();
						Looper.loop();
					}
				}.start();
				// The stack trace is written into a string so the whole trace goes to the log as a
				// single crash entry.
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				ex.printStackTrace(pw);
				Logger.log(logTag, sw.getBuffer().toString(), threadCtx, LogCode.TYPE_CRASH, LogCode.CODE_CRASH);
				try {
					// The 3000 ms pause gives the toast time to show and the crash log time to be
					// written before the process ends.
					Thread.sleep(3000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// 回到桌面后退出进程
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				// NEW_TASK is needed because ctx may not be an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ctx.startActivity(intent);

				// System.exit normally does not return, so killProcess runs only if exit comes
				// back.
				System.exit(0);
				Process.killProcess(Process.myPid());

			}
		});

		//保存游戏的基本参数信息
		GameSession.getInstance().setGameId(gameParams.getGameId());
		GameSession.getInstance().setCpId(gameParams.getCpId());
		// Device info is read from the ctx passed to this call.
		GameSession.getInstance().setDeviceInfo(DeviceUtil.getDeviceInfo(ctx));

		GameSession.getInstance().setServerId(gameParams.getServerId());

		//保存当前的SDK是否在DEBUG模式下
		GameSession.getInstance().setDebugMode(this.debugMode);

		//统一对回调进行监听，如果为空则抛出异常
		if (null!=listener ) {
			// The listener is checked only after the crash handler is installed and the session
			// fields are saved. A null listener still throws, but that earlier state stays in
			// place and InitManager.init is not run.
			CallbackRegistry.setInitListener(listener);
		} else {
			throw new UCCallbackListenerNullException("初始化回调侦听器为空!");
		}
		//do init
		InitManager.getInstance().init(appContext, debugMode);
	}

	/**
	 * 登录SDK： 调用默认的登录界面<br>
	 * @param ctx 		当前的Context，具体游戏的Activity的引用<br>
	 * @param listener 	登录动作回调 UCCallbackListener<br>
	 *
	 * @throws UCCallbackListenerNullException 需要监听的对象为空的时候抛出该异常<br>
	 */
	public void login(final Context ctx, final UCCallbackListener<String> listener) throws UCCallbackListenerNullException {

		if (null != listener) {
			CallbackRegistry.setLoginListener(listener);
		} else {
			throw new UCCallbackListenerNullException("登录回调侦听器为空!");
		}

		// Failure codes passed to listeners: -10 means not initialized or no URL from init, and
		// -11 means the user is not logged in.
		if (InitManager.getInstance().isInitialized) {
			// A null login URL and an empty one are treated the same.
			if (null == UrlConfig.getLoginUrl() || 0 >= UrlConfig.getLoginUrl().length()) {
				Logger.log(logTag, "初始化时获取的登录地址为空,需要检查SDK Server接口返回!", ctx, LogCode.TYPE_ERROR, LogCode.CODE_API_ERROR);
				if (null != CallbackRegistry.getLoginListener()) {
					CallbackRegistry.getLoginListener().callback(-10, "初始化时获取的登录地址为空,需要检查SDK Server接口返回!");
				}
			} else {
				// The context is updated only on the success path, just before the login screen is
				// opened.
				appContext = ctx;
				InitManager.getInstance().setContext(appContext);

				Intent intent = new Intent();
				// NEW_TASK lets a non-Activity context start the login screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(ctx, LoginActivity.class);
				ctx.startActivity(intent);
			}
		} else {
			Logger.log(logTag, "没有进行初始化,请重新进行初始化!", ctx, LogCode.TYPE_ERROR, LogCode.CODE_API_ERROR);
			if (null != CallbackRegistry.getLoginListener()) {
				CallbackRegistry.getLoginListener().callback(-10, "没有进行初始化,请重新进行初始化!");
			}
		}
	}

	/**
	 * 登录SDK： 调用定制的登录界面<br>
	 * @param ctx 		当前的Context，具体游戏的Activity的引用<br>
	 * @param listener 	登录动作回调 UCCallbackListener<br>
	 * @param igal		游戏帐号登录接口<br>
	 * @param gameUserTitle		游戏官方帐号的名称，为空时使用默认名称<br>
	 *
	 * @throws UCCallbackListenerNullException 需要监听的对象为空的时候抛出该异常<br>
	 */
	public void login(final Context ctx, final UCCallbackListener<String> listener, final IGameUserLogin igal, final String gameUserTitle) throws UCCallbackListenerNullException {
        if (listener != null) {
            // 当前回调监听
            CallbackRegistry.setLoginListener(listener);
        } else {
            throw new UCCallbackListenerNullException("登录回调侦听器为空!");
        }

        if (null != igal) {
            CallbackRegistry.setGameUserLogin(igal);
        } else {
            throw new UCCallbackListenerNullException("游戏帐户登录接口为空!");
        }

        if (InitManager.getInstance().isInitialized) {
            if (null == UrlConfig.getLoginUrl() || 0 >= UrlConfig.getLoginUrl().length()) {
                Logger.log(logTag, "初始化时获取的登录地址为空,需要检查SDK Server接口返回!", ctx, LogCode.TYPE_ERROR, LogCode.CODE_API_ERROR);
                if (null != CallbackRegistry.getLoginListener()) {
                    CallbackRegistry.getLoginListener().callback(-10, "初始化时获取的登录地址为空,需要检查SDK Server接口返回!");
                }
            } else {
                appContext = ctx;

                InitManager.getInstance().setContext(appContext);

                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(ctx, LoginActivity.class);
                // 传游戏登录界面title
                if (gameUserTitle == null || gameUserTitle.length() == 0) {
                    intent.putExtra("cn.uc.gamesdk.gameaccount.title", "游戏官方帐号");
                } else {
                    intent.putExtra("cn.uc.gamesdk.gameaccount.title", gameUserTitle);
                }
                ctx.startActivity(intent);
            }
        } else {
            Logger.log(logTag, "没有进行初始化,请重新进行初始化!", ctx, LogCode.TYPE_ERROR, LogCode.CODE_API_ERROR);
            if (null != CallbackRegistry.getLoginListener()) {
                CallbackRegistry.getLoginListener().callback(-10, "没有进行初始化,请重新进行初始化!");
            }
        }
	}

	/**
	 * 充值请求<br>
	 * <br>
	 * @param ctx 当前的Context，具体游戏的Activity的引用
	 * @param payInfo 支付信息，包含具体的需要支付的信息
	 * @param listener 	充值请求回调 UCCallbackListener<br>
	 * @throws UCCallbackListenerNullException 需要监听的对象为空的时候抛出该异常<br>
	 */
	public void pay(final Context ctx, PaymentInfo payInfo, final UCCallbackListener<OrderInfo> listener) throws UCCallbackListenerNullException {
		if (null != listener) {
			CallbackRegistry.setPayListener(listener);
		} else {
			throw new UCCallbackListenerNullException("充值回调侦听器为空!");
		}

		appContext = ctx;

		//检测是否执行过init动作
		if (InitManager.getInstance().isInitialized ) {
			if (null == UrlConfig.getPayUrl() || 0 >= UrlConfig.getPayUrl().length()) {
				Logger.log(logTag, "初始化获取的充值地址为空!", ctx, LogCode.TYPE_ERROR, LogCode.CODE_API_ERROR);
				if (null != CallbackRegistry.getPayListener()) {
					// A pay failure calls back with a null OrderInfo, so listeners must handle
					// null data.
					CallbackRegistry.getPayListener().callback(-10, null);
				}
			} else {
				Intent intent = new Intent(ctx, PayActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("cn.uc.gamesdk.paymentinfo", payInfo);
				// A null payInfo is treated as allowing continuous payment.
				if (null == payInfo || payInfo.isAllowContinuousPay()) {
					PayActivity.setContinuousChargeFlag(true);
				} else {
					PayActivity.setContinuousChargeFlag(false);
				}

				// A server id of 0 or less is stored as 0.
				if (null != payInfo && payInfo.getServerId() > 0) {
					GameSession.getInstance().setPayServerId(payInfo.getServerId());
				} else {
					GameSession.getInstance().setPayServerId(0);
				}

				ctx.startActivity(intent);

			}
		} else {
			Logger.log(logTag, "调用充值接口前没有进行初始化", ctx, LogCode.TYPE_ERROR, LogCode.CODE_API_ERROR);
			if (null != CallbackRegistry.getPayListener()) {
				CallbackRegistry.getPayListener().callback(-10, null);
			}
		}
	}

	/**
	 * 获取UC好友列表
	 * @param ctx 当前的Context，具体游戏的Activity的引用
	 * @param pageIndex 查询好友列表的页数
	 * @param pageSize 查询好友列表个数
	 * @param type 查询好友列表的类型
	 * @param listener 	获取好友关系动作回调 UCCallbackListener<br>
	 * @throws UCCallbackListenerNullException 需要监听的对象为空的时候抛出该异常<br>
	 */
	public void getUCZoneFriendList(Context ctx,
									int pageIndex,
									int pageSize,
									int type,
									final UCCallbackListener<UCFriendList> listener)
	throws UCCallbackListenerNullException {

		if (null != listener) {
			appContext = ctx;
			CallbackRegistry.setFriendListListener(listener);
			// The init check comes first, so an uninitialized SDK always reports -10, even when a
			// user session exists.
			if (!InitManager.getInstance().isInitialized && null != CallbackRegistry.getFriendListListener()) {
				CallbackRegistry.getFriendListListener().callback(-10, null);
			} else if (null != GameSession.getInstance().getSession()
					&& null != GameSession.getInstance().getSession().getSid()
					&& 0 < GameSession.getInstance().getSession().getSid().length()
					|| null == CallbackRegistry.getFriendListListener()) {
				// The load runs when the session has a non-empty sid, or when no friend-list
				// listener is registered.
				FriendListLoader.load(ctx, pageIndex, pageSize, type);
			} else {
				// 用户未登录
				CallbackRegistry.getFriendListListener().callback(-11, null);
			}
		} else {
			throw new UCCallbackListenerNullException("好友关系回调侦听器为空!");
		}
	}

	/**
	 * 判断用户是否是会员<br>
	 * @param ctx 当前的Context，具体游戏的Activity的引用
	 * @param listener 	获取判断的动作回调 UCCallbackListener<br>
	 * @throws UCCallbackListenerNullException 需要监听的对象为空的时候抛出该异常<br>
	 */
	public void isVip(Context ctx,
					   final UCCallbackListener<Boolean> listener) throws UCCallbackListenerNullException {
		if (null != listener) {
			CallbackRegistry.setIsVipListener(listener);
			// Same init-then-login order as the friend list: -10 before init and -11 without a
			// sid. The callback data here is false rather than null.
			if (!InitManager.getInstance().isInitialized && null != CallbackRegistry.getIsVipListener()) {
				CallbackRegistry.getIsVipListener().callback(-10, false);
			} else if (null != GameSession.getInstance().getSession()
					&& null != GameSession.getInstance().getSession().getSid()
					&& 0 < GameSession.getInstance().getSession().getSid().length()
					|| null == CallbackRegistry.getIsVipListener()) {
				VipManager.checkVip(ctx);
			} else {
				// 用户未登录
				CallbackRegistry.getIsVipListener().callback(-11, false);
			}
		} else {
			throw new UCCallbackListenerNullException("是否会员接口回调侦听器为空!");
		}
	}

	/**
	 * 获取VIP的信息<br>
	 * @param ctx 当前的Context，具体游戏的Activity的引用
	 * @param listener 	获取VIP信息的动作回调 UCCallbackListener<br>
	 * @throws UCCallbackListenerNullException 需要监听的对象为空的时候抛出该异常<br>
	 */
	public void getVipInfo(Context ctx,
						   final UCCallbackListener<VipInfo> listener) throws UCCallbackListenerNullException {
		if (null != listener) {
			CallbackRegistry.setVipInfoListener(listener);
			if (!InitManager.getInstance().isInitialized && null != CallbackRegistry.getVipInfoListener()) {
				CallbackRegistry.getVipInfoListener().callback(-10, null);
			} else if (null != GameSession.getInstance().getSession()
					&& null != GameSession.getInstance().getSession().getSid()
					&& 0 < GameSession.getInstance().getSession().getSid().length()
					|| null == CallbackRegistry.getVipInfoListener()) {
				VipManager.loadVipInfo(ctx);
			} else {
				// 用户未登录
				CallbackRegistry.getVipInfoListener().callback(-11, null);
			}
		} else {
			throw new UCCallbackListenerNullException("是否会员接口回调侦听器为空!");
		}
	}

	/**
	 * 进入用户管理界面<br>
	 * 用户登录后调用UC SDK提供的用户管理界面<br>
	 *
	 * @param ctx 当前的Context，具体游戏的Activity的引用
	 * @param listener 	用户管理界面操作回调 UCCallbackListener<br>
	 * @param exInfo  	扩展参数<br>
	 * @throws UCCallbackListenerNullException 需要监听的对象为空的时候抛出该异常<br>
	 */
	public void enterUserCenter(final Context ctx,
			    UCCallbackListener<String> listener, final ExInfo exInfo) throws UCCallbackListenerNullException {
		if (null != listener) {
			CallbackRegistry.setUserCenterListener(listener);
		} else {
			throw new UCCallbackListenerNullException("用户管理回调侦听器为空!");
		}
		appContext = ctx;

		// exInfo is saved before the init and login checks, so it is kept even when the call
		// fails.
		GameSession.getInstance().setExInfo(exInfo);
		if (InitManager.getInstance().isInitialized) {
			// Login is judged here by a positive user id, not by the sid used in the friend-list
			// and VIP calls.
			if (0< GameSession.getInstance().getUserId()) {
				Intent intent = new Intent(ctx, UserMgrActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(intent);
			} else {
				Logger.log(logTag, "用户未登录", ctx, LogCode.TYPE_ERROR, LogCode.CODE_API_ERROR);
				if (null != CallbackRegistry.getUserCenterListener()) {
					CallbackRegistry.getUserCenterListener().callback(-11, null);
				}
			}

		} else {
			Logger.log(logTag, "调用个人管理界面接口前没有进行初始化", ctx, LogCode.TYPE_ERROR, LogCode.CODE_API_ERROR);
			if (null != CallbackRegistry.getUserCenterListener()) {
				CallbackRegistry.getUserCenterListener().callback(-10, null);
			}
		}
	}

	/**
	 * 设置登录界面的布局模式<br>
	 *
	 * @param ctx 当前的Context，具体游戏的Activity的引用
	 * @param layoutMode  	布局模式<br>
	 */
	public void setLoginLayoutMode(Context ctx, UCLayoutMode layoutMode) {
		LayoutHelper.setLoginLayoutMode(ctx, layoutMode);
	}
}
