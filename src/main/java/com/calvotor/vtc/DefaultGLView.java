/*
 * Hosts the game's OpenGL ES 2.0 surface and forwards the surface lifecycle to the library bridge.
 * The constructor installs a context factory, a config chooser and a Renderer, in that order.
 * GLSurfaceView then calls the Renderer on its own render thread. The view's onPause and onDestroy
 * queue their bridge callbacks onto that same thread. The Renderer keeps two flags that tie these
 * callbacks together: a pause makes the next surface creation run the restore path, and a destroy
 * stops both the main loop and later surface setup.
 */
package com.calvotor.vtc;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.view.KeyEvent;

import com.calvotor.ari.Keyboard;
import com.calvotor.ari.LogMes;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

class DefaultGLView extends GLSurfaceView
{
	/**
	 * Set once in initialize; the queued pause and destroy runnables reach the bridge through it.
	 */
	private Renderer mRenderer;
	
	public DefaultGLView(Context context,String basePath){
		super(context);
		initialize(basePath);
	}

	/**
	 * The lost-surface callback is queued rather than called directly, so it runs on the render
	 * thread, the same thread as onDrawFrame and onSurfaceCreated.
	 */
	@Override
	public void onPause() {
		queueEvent(new Runnable() {
			public void run() {
				mRenderer.onPauseCallback();
			}
		});
		super.onPause();
	}
	
	@Override
	public void onResume() {
		VTCActivity.MYlog("VIEW-onResume");
		super.onResume();
	}

	/**
	 * Not a GLSurfaceView override, so the owner must call it itself. It only queues the shutdown
	 * on the render thread, and the Renderer's destroy flag then stops further frames and surface
	 * setup.
	 */
	public void onDestroy() {
		queueEvent(new Runnable() {
			public void run() {
				mRenderer.onDestroyCallback();
			}
		});
	}

	/**
	 * The factory and chooser are set before setRenderer because GLSurfaceView rejects them once a
	 * renderer is set. The arguments ask for 5/6/5 color, no alpha, at least 16 depth bits and any
	 * stencil size.
	 */
	private void initialize(String basePath) {
		int r=5,g=6,b=5;
			
		setEGLContextFactory(new ContextFactory());
		setEGLConfigChooser(new ConfigChooser(r,g,b,0,16,0));
		setRenderer(mRenderer = new Renderer(basePath));
	}

	/**
	 * Runs entirely on the render thread. Startup is deferred to the first frame so that the
	 * surface size from onSurfaceChanged is already known.
	 */
	private class Renderer implements GLSurfaceView.Renderer {
		/**
		 * Cleared by the first onDrawFrame, so the bridge startup runs only once per Renderer.
		 */
		boolean isFirstTime=true;
		private boolean hasPowerAControllerConnected=false;
		private int mWidth,mHeight;
		/**
		 * Set by onPauseCallback. It makes the next onSurfaceCreated restore state instead of
		 * logging GPU info, and is cleared there.
		 */
		private boolean mIsNeedRestoreProcess=false;
		/**
		 * Set by onDestroyCallback and never cleared. After that, onSurfaceCreated returns at once
		 * and onDrawFrame skips the main loop.
		 */
		private boolean mIsDestroyProcessed=false;
		private String mResourceBasePath;
		
		/**
		 * The resource path is the obb folder for baseDir under external storage when it is
		 * mounted, otherwise under the data directory, and it always ends with a slash.
		 */
		public Renderer(String baseDir){
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				mResourceBasePath =Environment.getExternalStorageDirectory().getPath()+"/Android/obb/"+ baseDir + "/";
			}else{
				mResourceBasePath =Environment.getDataDirectory().getPath()+"/Android/obb/"+ baseDir + "/";
				LogMes.d("SEGADEBUG", "Cannot use external strorage. So use local storage.");
			}
			
			LogMes.i("SEGADEBUG", "use resourcePath = " + mResourceBasePath);
		}

		/** gpu info */
		void getGPUInfo(GL10 gl){
			VTCActivity.MYlog( "GPU型号:" + gl.glGetString(GL10.GL_RENDERER));
			VTCActivity.MYlog( "GPU生产厂商:" + gl.glGetString(GL10.GL_VENDOR) );
			VTCActivity.MYlog( "OpenGL 版本号:" + gl.glGetString(GL10.GL_VERSION) );
			// The extension list is one space-separated string, so each format is detected by a
			// plain substring search, and several formats can match at once.
			String textureExtensions = gl.glGetString(GL10.GL_EXTENSIONS);
			VTCActivity.MYlog( "纹理扩展名:" + textureExtensions);
			
			boolean supportCompressedTexture = false;
			if (textureExtensions.indexOf("GL_OES_compressed_ETC1_RGB8_texture") >= 0) {
				//支持ETC1格式
				VTCActivity.MYlog( "支持ETC1格式的压缩纹理");
				supportCompressedTexture = true;
			}
			if (textureExtensions.indexOf("GL_EXT_texture_compression_dxt1") >= 0 ||
					textureExtensions.indexOf("GL_EXT_texture_compression_s3tc") >= 0) {
				//支持DXT格式
				VTCActivity.MYlog( "支持DXT格式的压缩纹理");
				supportCompressedTexture = true;
			}
			if (textureExtensions.indexOf("GL_IMG_texture_compression_pvrtc") >= 0) {
				//支持PVRTC格式
				VTCActivity.MYlog( "支持PVRTC格式的压缩纹理");
				supportCompressedTexture = true;
			}
			if (textureExtensions.indexOf("GL_AMD_compressed_ATC_texture") >= 0 ||
					textureExtensions.indexOf("GL_ATI_texture_compression_atitc") >= 0) {
				//支持AMD或者ATI的ATITC格式
				VTCActivity.MYlog( "支持ATITC格式的压缩纹理");
				supportCompressedTexture = true;
			}
			if (!supportCompressedTexture) {
				//不支持任何格式的压缩纹理
				VTCActivity.MYlog( "unknown 格式的压缩纹理");
			}
		}
		
		/**
		 * GLSurfaceView calls this each time a new EGL context is created, both on first start and
		 * after the context is lost during a pause.
		 */
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// Once shutdown has run, any later context creation must not touch the bridge.
			if(mIsDestroyProcessed)
				return;
			if(!mIsNeedRestoreProcess){
				getGPUInfo(gl);
			}else{
				LogMes.i("SEGADEBUG","onRestore callback.");
				SegaLibBridge.onRestoreCallback();
				LogMes.i("SEGADEBUG","Done restore.");
				
				if(Keyboard.isWorking()){
					Keyboard.reShowDialog();
				}
			}
			// Cleared on both paths, so a restore runs once per pause.
			mIsNeedRestoreProcess=false;
			this.checkAndroidType(gl);
		}

		/** check android type */
		private void checkAndroidType(GL10 gl){
			// Marks the device type in the bridge only when the vendor is the one named here, the
			// renderer starts with the prefix checked below, and its model number is at least 205.
			// Every other case returns without changing anything.
			String vendor = gl.glGetString(GL10.GL_VENDOR);
			if(vendor != null && vendor.equalsIgnoreCase("Qualcomm"))
			{
				String GPU = gl.glGetString(GL10.GL_RENDERER);
				if(GPU != null && GPU.startsWith("Adreno"))
				{
					// position of the first digit that follows a space
					int i = -1;
					// Digits are tried in order 0 to 9 at their first occurrence, not left to
					// right. For "Adreno (TM) 330", '0' sits after '3', '1' and '2' are absent,
					// and '3' at index 12 follows a space, so i is 12.
					for(char c = '0'; c <= '9'; c++)
					{
						int pos = GPU.indexOf(c);
						if(pos > 0 && GPU.charAt(pos - 1) == ' ')
						{
							i = pos;
							break;
						}
					}
					// No digit follows a space, so there is no model number to compare.
					if(i < 0)
					{
						return;
					}
					// j stops at the first non-digit or the end. For "Adreno (TM) 330" that gives
					// j = 15 and the substring "330".
					int j;
					for(j = i + 1; j < GPU.length(); j++)
					{
						char c = GPU.charAt(j);
						if(c < '0' || c > '9')
							break;
					}

					// With the parsed model, "Adreno 200" returns here, while "Adreno 205" and
					// "Adreno 330" fall through and set the type.
					try {
						int model = Integer.parseInt(GPU.substring(i, j));
						if(model < 205){
							return;
						}
					} catch (NumberFormatException e){
						return;
					}
				}
				else
				{
					return;
				}
			}
			else
			{
				return;
			}
			// Reached only when all three checks passed.
			SegaLibBridge.setAndroidType(SegaLibBridge.ANDROID_TYPE_SNAPDRAGON);
		}
		
		/**
		 * The sizes are stored only. The bridge receives them once, in the first onDrawFrame, so
		 * later size changes are not forwarded.
		 */
		@Override
		public void onSurfaceChanged(GL10 unused, int width, int height) {
			LogMes.i("SEGADEBUG","onSurfaceChanged " + width + "==" + height);
			mWidth=width;
			mHeight=height;
		}

		/**
		 * Runs on the render thread from the queued pause event. It tells the bridge the surface
		 * is lost and arms the restore path for the next onSurfaceCreated.
		 */
		public void onPauseCallback() {
			LogMes.i("SEGADEBUG","onPause callback.");
			SegaLibBridge.onLostCallback();
			mIsNeedRestoreProcess=true;
		}
		
		/**
		 * Runs from the queued destroy event. After shutdown the flag blocks mainLoop and any
		 * further restore.
		 */
		public void onDestroyCallback() {
			LogMes.i("SEGADEBUG","onDestroy callback.");
			SegaLibBridge.shutdown();
			mIsDestroyProcessed=true;
		}

		@Override
		public void onDrawFrame(GL10 unused) {
			// GLSurfaceView calls onSurfaceChanged before the first draw, so mWidth and mHeight
			// are set by the time startup reads them.
			if(isFirstTime){
				isFirstTime=false;

				SegaLibBridge.startup(mWidth, mHeight,mResourceBasePath);
			}
			
			// Startup above still runs on the first frame even if destroy has already been
			// processed.
			if(!mIsDestroyProcessed){
				SegaLibBridge.mainLoop();
			}
		}
		
		
		private void onControllerUpdate_Poll(){
			if(VTCActivity.mController!=null){
				
				int genericState=VTCActivity.mController.getState(1);
				
				VTCActivity.log_Controller("PowerA-State:" + (genericState == 1 ? "Link" : "Unlink"));
				
				if(genericState==1){
						int _Asts = VTCActivity.mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_A);
						int _Bsts = VTCActivity.mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_B);
						int _Xsts = VTCActivity.mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_X);
						int _Ysts = VTCActivity.mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_Y);
						int _startSts = VTCActivity.mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_START);
						int _selectSts = VTCActivity.mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_SELECT);
						int _upSts = VTCActivity.mController.getKeyCode(KeyEvent.KEYCODE_DPAD_UP);
						int _downSts = VTCActivity.mController.getKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
						int _leftSts = VTCActivity.mController.getKeyCode(KeyEvent.KEYCODE_DPAD_LEFT);
						int _rightSts = VTCActivity.mController.getKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT);

						if(_Asts==KeyEvent.ACTION_DOWN){
							VTCActivity.log_Controller("psphone-X-Key-Press");
							// A is sent as DPAD_CENTER and B, below, as BACK.
							SegaLibBridge.updateKeyEventFromJava(VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_DPAD_CENTER), VTCActivity.SYS_ACTION_DOWN);
							VTCActivity.lastControllerState[0]=true;
						}else if(_Asts==KeyEvent.ACTION_UP){
							if(VTCActivity.lastControllerState[0]){
								VTCActivity.log_Controller("psphone-X-Key-Release");
								SegaLibBridge.updateKeyEventFromJava(VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_DPAD_CENTER), VTCActivity.SYS_ACTION_UP);
							}								
							
							VTCActivity.lastControllerState[0]=false;
						}

						if(_Bsts==KeyEvent.ACTION_DOWN){
							SegaLibBridge.updateKeyEventFromJava(VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_BACK), VTCActivity.SYS_ACTION_DOWN);
							VTCActivity.lastControllerState[1]=true;
						}else if(_Bsts==KeyEvent.ACTION_UP){
							if(VTCActivity.lastControllerState[1]){
								
								SegaLibBridge.updateKeyEventFromJava(VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_BACK), VTCActivity.SYS_ACTION_UP);
							}	
							VTCActivity.lastControllerState[1]=false;
						}
						if(_Xsts==KeyEvent.ACTION_DOWN){
							SegaLibBridge.updateKeyEventFromJava(VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_BUTTON_X), VTCActivity.SYS_ACTION_DOWN);
							VTCActivity.lastControllerState[2]=true;
						}else if(_Xsts==KeyEvent.ACTION_UP){
							if(VTCActivity.lastControllerState[2]){
								SegaLibBridge.updateKeyEventFromJava(VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_BUTTON_X), VTCActivity.SYS_ACTION_UP);
							}							
							VTCActivity.lastControllerState[2]=false;
						}
						if(_Ysts==KeyEvent.ACTION_DOWN){
							SegaLibBridge.updateKeyEventFromJava(VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_BUTTON_Y), VTCActivity.SYS_ACTION_DOWN);
							VTCActivity.lastControllerState[3]=true;
						}else if(_Ysts==KeyEvent.ACTION_UP){
							if(VTCActivity.lastControllerState[3]){								
								SegaLibBridge.updateKeyEventFromJava(VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_BUTTON_Y), VTCActivity.SYS_ACTION_UP);
							}							
							VTCActivity.lastControllerState[3]=false;
						}
						if(_startSts==KeyEvent.ACTION_DOWN){
							SegaLibBridge.updateKeyEventFromJava(VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_BUTTON_START), VTCActivity.SYS_ACTION_DOWN);
							VTCActivity.lastControllerState[4]=true;
						}
						else if(_startSts==KeyEvent.ACTION_UP){
							if(VTCActivity.lastControllerState[4]){
								SegaLibBridge.updateKeyEventFromJava(VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_BUTTON_START), VTCActivity.SYS_ACTION_UP);
							}
							VTCActivity.lastControllerState[4]=false;
						}
						if(_selectSts==KeyEvent.ACTION_DOWN){
							SegaLibBridge.updateKeyEventFromJava(VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_BUTTON_SELECT), VTCActivity.SYS_ACTION_DOWN);
							VTCActivity.lastControllerState[5]=true;
						}
						else if(_selectSts==KeyEvent.ACTION_UP){
							if(VTCActivity.lastControllerState[5]){
								SegaLibBridge.updateKeyEventFromJava(VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_BUTTON_SELECT), VTCActivity.SYS_ACTION_UP);
							}
							VTCActivity.lastControllerState[5]=false;
						}

						// D-Pad
						if(_upSts==KeyEvent.ACTION_DOWN){
							SegaLibBridge.updateKeyEventFromJava(VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_DPAD_UP), VTCActivity.SYS_ACTION_DOWN);
							VTCActivity.lastControllerState[6]=true;
						}
						else if(_upSts==KeyEvent.ACTION_UP){
							if(VTCActivity.lastControllerState[6]){
								SegaLibBridge.updateKeyEventFromJava(VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_DPAD_UP), VTCActivity.SYS_ACTION_UP);
							}
							VTCActivity.lastControllerState[6]=false;
						}
						if(_downSts==KeyEvent.ACTION_DOWN){
							
							VTCActivity.log_Controller("DPAD-DOWN-Key");
							
							SegaLibBridge.updateKeyEventFromJava(VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_DPAD_DOWN), VTCActivity.SYS_ACTION_DOWN);
							VTCActivity.lastControllerState[7]=true;
						}
						else if(_downSts==KeyEvent.ACTION_UP){
							if(VTCActivity.lastControllerState[7]){
								SegaLibBridge.updateKeyEventFromJava(VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_DPAD_DOWN), VTCActivity.SYS_ACTION_UP);
							}
							VTCActivity.lastControllerState[7]=false;
						}
						if(_leftSts==KeyEvent.ACTION_DOWN){
							SegaLibBridge.updateKeyEventFromJava(VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_DPAD_LEFT), VTCActivity.SYS_ACTION_DOWN);
							VTCActivity.lastControllerState[8]=true;
							VTCActivity.log_Controller("psphone-Left - Press");
						}
						else if(_leftSts==KeyEvent.ACTION_UP){
							if(VTCActivity.lastControllerState[8]){
								SegaLibBridge.updateKeyEventFromJava(VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_DPAD_LEFT), VTCActivity.SYS_ACTION_UP);
								VTCActivity.log_Controller("psphone-Left - Release");
							}
							VTCActivity.lastControllerState[8]=false;
						}
						if(_rightSts==KeyEvent.ACTION_DOWN){
							SegaLibBridge.updateKeyEventFromJava(VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT), VTCActivity.SYS_ACTION_DOWN);
							VTCActivity.lastControllerState[9]=true;
							VTCActivity.log_Controller("psphone-Right - Press");
						}
						else if(_rightSts==KeyEvent.ACTION_UP){
							if(VTCActivity.lastControllerState[9]){
								SegaLibBridge.updateKeyEventFromJava(VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT), VTCActivity.SYS_ACTION_UP);
								VTCActivity.log_Controller("psphone-Right - Release");
							}
							VTCActivity.lastControllerState[9]=false;
						}
						
						hasPowerAControllerConnected=true;
				}else{
					if(hasPowerAControllerConnected && genericState==0){
						// controller disconnected
						hasPowerAControllerConnected=false;
						com.calvotor.ari.Util.toast("Lost connection to controller",0);
					}
				}
			}
		}
	}
	
	/**
	 * Creates every context with client version 2, so the renderer gets an OpenGL ES 2.0 context
	 * to match the ES2 bit the chooser requires.
	 */
	private class ContextFactory implements GLSurfaceView.EGLContextFactory {
		private final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

		@Override
		public EGLContext createContext(
				EGL10 egl,
				EGLDisplay display,
				EGLConfig eglConfig) {
			// The attribute list is key/value pairs ending with EGL_NONE; 0x3098 is the EGL
			// client-version key.
			int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
			return egl.eglCreateContext(display, eglConfig,
					EGL10.EGL_NO_CONTEXT, attrib_list);
		}

		@Override
		public void destroyContext(EGL10 egl,
				EGLDisplay display,
				EGLContext context) {
			egl.eglDestroyContext(display, context);
		}
	}
	
	/**
	 * Two passes of eglChooseConfig, each then filtered by exact color sizes and minimum depth and
	 * stencil sizes from the constructor.
	 */
	private class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
		/**
		 * The EGL renderable-type bit for OpenGL ES 2.0.
		 */
		private static final int EGL_OPENGL_ES2_BIT = 4;
		public ConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
			mRedBits = r;
			mGreenBits = g;
			mBlueBits = b;
			mAlphaBits = a;
			mDepthBits = depth;
			mStencilBits = stencil;
		}
		
		@Override
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
			// The first pass asks for 24 depth bits. Only if no config matches, or none of them has
			// the wanted sizes, does it retry with 16.
			int[] configAttribs= {
					EGL10.EGL_RED_SIZE,		5, 
					EGL10.EGL_GREEN_SIZE,	6,
					EGL10.EGL_BLUE_SIZE,	5,
					EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
					EGL10.EGL_DEPTH_SIZE,	24,
					EGL10.EGL_NONE};
					
			int[] configsCount = new int[1];
			EGLConfig[] configs = null;

			// The first call passes a null array only to learn the match count, and the second
			// call fills an array of that size.
			egl.eglChooseConfig(display, configAttribs, null, 0, configsCount);
			int numConfigs = configsCount[0];
			if (numConfigs > 0) {
				configs = new EGLConfig[numConfigs];
				egl.eglChooseConfig(display, configAttribs, configs, numConfigs,
						configsCount);
				// A null here, meaning no 5/6/5/0 config, also drops to the 16-bit depth pass.
				EGLConfig chosen = chooseConfig(egl, display, configs);
				if (chosen != null)
					return chosen;
			}

			// Fallback
			int[] configAttribs2= {
					EGL10.EGL_RED_SIZE,		5, 
					EGL10.EGL_GREEN_SIZE,	6,
					EGL10.EGL_BLUE_SIZE,	5,
					EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
					EGL10.EGL_DEPTH_SIZE,	16,
					EGL10.EGL_NONE};
			egl.eglChooseConfig(display, configAttribs2, null, 0, configsCount);
			numConfigs = configsCount[0];
			// Only the fallback pass throws, and only when EGL reports no match at all. A
			// non-empty fallback list with no exact color match still returns null.
			if (numConfigs <= 0) {
				throw new IllegalArgumentException("no configs match your spec");
			}
			configs = new EGLConfig[numConfigs];
			egl.eglChooseConfig(display, configAttribs2, configs, numConfigs,
					configsCount);
			return chooseConfig(egl, display, configs);
		}

		/**
		 * Returns the first config in EGL's order whose depth and stencil meet the minimums and
		 * whose red, green, blue and alpha sizes equal the requested ones exactly. It returns null
		 * when none qualify.
		 */
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display,
				EGLConfig[] configs) {
			for (EGLConfig config : configs) {
				int d = findConfigAttribVal(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
				int s = findConfigAttribVal(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
				// With the sizes from initialize, this needs depth of at least 16 and any stencil,
				// since stencil 0 accepts every config.
				if ((d >= mDepthBits) && (s >= mStencilBits)) {
					int r = findConfigAttribVal(egl, display, config, EGL10.EGL_RED_SIZE, 0);
					int g = findConfigAttribVal(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
					int b = findConfigAttribVal(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
					int a = findConfigAttribVal(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
					// Color is matched exactly, so an 8/8/8 config is skipped even though the
					// query asked only for minimums of 5/6/5.
					if ((r == mRedBits) && (g == mGreenBits) && (b == mBlueBits)
							&& (a == mAlphaBits)) {
						LogMes.i("SEGADEBUG","found");
						return config;
					}
				}
			}
			return null;
		}

		/**
		 * A failed query yields defaultValue. With the 0 passed above, a config whose alpha can't
		 * be read counts as having no alpha.
		 */
		private int findConfigAttribVal(EGL10 egl, EGLDisplay display,
				EGLConfig config, int attribute, int defaultValue) {
			int[] value = new int[1];
			if (egl.eglGetConfigAttrib(display, config, attribute, value)) {
				return value[0];
			}
			return defaultValue;
		}

		private int mRedBits;
		private int mGreenBits;
		private int mBlueBits;
		private int mAlphaBits;
		private int mDepthBits;
		private int mStencilBits;
	}
}
