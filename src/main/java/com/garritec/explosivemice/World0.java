/*
 * Runs one level of a grenade-throwing game on AndEngine with a Box2D world. onLoadResources loads
 * textures, fonts and sounds. onLoadScene calls createWorld to build the level chosen by G.level,
 * then after three seconds attaches the HUD and starts the timer, the contact listener and the
 * touch listener. The timer handleGame drives each tick: it steps physics, launches a grenade when
 * a touch asks for one, copies body positions to sprites, animates soldiers and explosions, pans
 * the camera and counts down to endGame. Touches aim and fire from the left end of the 960-wide
 * scene, and the contact listener kills soldiers that are hit hard enough. endGame shows SUCCEED
 * with stars or FAILED, and stores a win in shared preferences.
 */
package com.garritec.explosivemice;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.opengl.GLES10;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.audio.music.MusicFactory;
import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.camera.hud.HUD;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.shape.modifier.DelayModifier;
import org.anddev.andengine.entity.shape.modifier.IShapeModifier;
import org.anddev.andengine.entity.shape.modifier.ScaleModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.opengl.util.GLHelper;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.anddev.andengine.util.HorizontalAlign;
import org.anddev.andengine.util.modifier.IModifier;

public class World0 extends BaseGameActivity implements  Scene.IOnSceneTouchListener{
	
	// ===========================================================
    // Fields
    // ===========================================================
	
	private int lowerBodyId, higherBodyId, swapBuffer;
	/**
	 * Texture edge lengths named by their base size. onLoadResources sets each one to that base
	 * value, or to twice it when G.hdpi is true, so texSize32 is 32 or 64.
	 */
	private int texSize1024, texSize512, texSize256, texSize128, texSize64, texSize32, texSize16;
	
	// Camera and scene
	private Camera mCamera;
	private Scene mScene;
	
	// Text
	private Text mLevel, mSucceed, mFailed;
	
	// Music
	private Music mMusic = null;
	
	// Sounds
	private Sound[] mSounds;
	
	// Menu
	final HUD mHUD = new HUD();
	
	// Box2D
	private Vector2 scratchPos = new Vector2(0, 5);
	/**
	 * Three reusable vertices that createDynamic fills for triangular pieces before handing them
	 * to poly.
	 */
	private Vector2[] vxTri = new Vector2[]{new Vector2(), new Vector2(), new Vector2()};
	/**
	 * Gravity comes from scratchPos, (0, 5), and positive y points down the screen here. The timer
	 * later reassigns scratchPos to the position returned by each body it tracks.
	 */
	private final World mWorld = new World(scratchPos, true);
	/**
	 * 180 divided by pi, converting Box2D radians to the degrees that sprite rotation takes.
	 */
	private final float radToDeg = 57.29578f;
	/**
	 * Shape and definition templates shared by every body builder. Each call overwrites only what
	 * it needs, so fields it leaves alone, such as density and restitution in fixt, carry over
	 * from the previous body.
	 */
	private final PolygonShape poly = new PolygonShape();
	private final CircleShape circle = new CircleShape();
	private final BodyDef bodyDef = new BodyDef();
	private final FixtureDef fixt = new FixtureDef();
	
	// Shoots
	private byte shoots = 3;
	
	// Explosion position for kill soldier
	private final Vector2 killPos = new Vector2();
	
	// Bodies
	private Body[] walls;
	private float[] hWidths, hHeights;
	private Body[] soldiers;
	private Body[] auxs;
	private Body grenade;
	
	// Goal
	private byte goal;
	
	// Detect collisions
	private ContactListener mContacts = new ContactListener() {
		// Ids come from body user data: -1 for static ground and blocks, 0 to 14 for movable
		// pieces (their sprite index), 77 for blast pushers, 88 for the grenade, and 99 plus the
		// array index for soldiers. lowerBodyId, higherBodyId and swapBuffer are field scratch
		// space for this method.
		@Override
		public void beginContact(Contact pContact) {
			lowerBodyId = (Integer) pContact.getFixtureA().getBody().getUserData();
			higherBodyId = (Integer) pContact.getFixtureB().getBody().getUserData();
			// Orders the pair so lowerBodyId is the smaller id, which lets each test check only
			// one side. For example, the grenade (88) against ground (-1) becomes lower -1, higher
			// 88.
			if (lowerBodyId > higherBodyId) {
				swapBuffer = higherBodyId;
				higherBodyId = lowerBodyId;
				lowerBodyId = swapBuffer;
			}
			// toSound is a cooldown in ticks that handleGame counts down, so only one impact sound
			// can start per window. It starts at 30, which keeps the contacts of the first
			// settling ticks silent.
			if (toSound == 0){
				// A movable piece touching a static body. getRandom(9.6, 12.4) rounds to 10, 11 or
				// 12, which picks one of the material sounds, and 20 quiet ticks follow.
				if (lowerBodyId == -1 && higherBodyId < 15){
					toSound = 20;
					if (mSounds != null) mSounds[getRandom(9.6, 12.4)].play();
				}
				// Only the grenade has id 88, and any soldier partner would outrank it. So this
				// fires when the grenade touches ground, a piece or a pusher.
				if (higherBodyId == 88){
					toSound = 10;
					if (mSounds != null) mSounds[13].play();
				}
			}
			// When two soldiers touch, each of them can be killed.
			if (higherBodyId>98){
				// Because ids are sorted, any soldier in the pair is the higher one. killSoldier
				// itself decides from the soldier's speed whether the hit is fatal.
				killSoldier(higherBodyId - 99);
				if (lowerBodyId>98) killSoldier(lowerBodyId - 99);
			}
		}
		@Override
		public void endContact(Contact pContact) {}
		@Override
		public void preSolve(Contact pContact, Manifold pManifold) {}
		@Override
		public void postSolve(Contact pContact, ContactImpulse pImpulse) {}
	};
		
	// Sprites and textures
	private Sprite mBlackSp;
	private Sprite mBackgroundSp;
	private TiledSprite[] mSoldierSp;
	private TiledSprite[] mExploSoldSp;
	private TiledSprite mEarSp;
	private Sprite mCarriageSp;
	private Sprite mGrenadeSp;
	private Sprite[] mWallSp;
	private TiledSprite mExplosionSp;
	private Sprite mBarProSp;
	private Sprite mBarSp;
	private TiledSprite mPauseSp;
	private Sprite mResetSp;
	private Sprite mMenuSp;
	private Sprite mNextSp;
	private Sprite[] mShootSp;
	private Sprite[] mStarSp;
	
	private TextureRegion mWallRg[];
	private TiledTextureRegion mSoldierRg[];
	private TiledTextureRegion mExploSoldRg[];
	
	private byte toASoldier = 0;
	private byte fourFrameTile = 0;
	private byte nineFrameTile = 0;
	private byte toSound = 30;
	private short toEnd = 0;
	private short power = 0;
	
	/**
	 * Runs every 1/30 s while registered. Pausing unregisters it, which freezes physics, every
	 * countdown and the camera together, since all of them live here.
	 */
	private final TimerHandler handleGame = new TimerHandler(0.033333335f, true, new ITimerCallback()  {                    
		@Override
		public void onTimePassed(final TimerHandler pTimerHandler) {
			// The simulation loop.
			byte i;
			// Eight fixed steps of 1/30 s per tick, so each tick simulates 8/30 s. Contacts found
			// during these steps call beginContact, and can kill soldiers partway through the
			// loop.
			for(i=0;i<8;i++){
				mWorld.step(0.033333335f, 8, 3);
			}
			
			// Time to play sounds from collisions
			if (toSound > 0){
				toSound--;
			}
			
			// Time to finish the game
			if (toEnd > 0){
				// toEnd counts ticks until endGame, and 0 means no end is scheduled. The last shot
				// sets it to 180 and the last kill sets it to 80.
				toEnd--;
				if (toEnd == 0){
					endGame();
				}
			}
			
			// Power of shot
			if (cameraCenter ==240 ){
				// The bar fills only while the camera rests at the launcher end. power climbs 0, 2
				// … 122, and the next step gives 124, which wraps to 0, so it cycles through 62
				// values.
				power +=2;
				if (power > 122){
					power = 0;
				}
				// The region width follows power, doubled when G.hdpi is true to match the doubled
				// textures, so only that much of barra.png is drawn.
				mBarSp.getTextureRegion().setWidth(G.hdpi ? power * 2 : power);
				mBarSp.setWidth(G.getX(power));
			}
			
			// Throwing the grenade
			if (throwin){
				System.gc();
				// throwin is raised by a touch release in onSceneTouchEvent and consumed here, so
				// the launch happens inside the timer, between physics steps.
				float cosAngle = (float)Math.cos(angle);
				float sinAngle = (float)Math.sin(angle);
				mGrenadeSp.reset();
				// Spawns the grenade 44 units from the cannon pivot (104, 260) along the aim, with
				// a random starting angle below 6 rad. With angle -0.785 and power 100 it starts
				// near (135, 229) and moves at about (71, -71).
				grenade.setTransform(104+44*cosAngle, 260+44*sinAngle, (float)(Math.random()*6));
				grenade.setLinearVelocity(power*cosAngle, power*sinAngle);
				// Pans the camera to the target end and gives the fuse 90 ticks.
				cameraWay = 2;
				toExplode = 90;
				// Shots start at 3. The count also drives the HUD icons, blocks touches once it
				// reaches 0, and sets the star count in endGame.
				shoots --;
				// Each throw hides the rightmost remaining shot icon by resetting it to the
				// off-screen spot where it was constructed.
				if (shoots == 2){
					mShootSp[2].reset();
				}else if (shoots == 1){
					mShootSp[1].reset();
				}else if (shoots == 0){
					mShootSp[0].reset();
					// Last shoot. If the game is not already ending, finish it.
					if (toEnd == 0){
						toEnd = 180;
					}
				}
				if (mSounds != null) mSounds[0].play();
				grenade.setActive(true);
				throwin = false;
			}
			
			// Sprites position after collisions
			for(i=0;i<walls.length;i++){
				// Only moving bodies get their sprites moved. A piece that passes x 1100 is
				// deactivated and is no longer tracked.
				if (walls[i].isActive()){
					if (walls[i].getLinearVelocity().len()>0.01f || 
							Math.abs(walls[i].getAngularVelocity())>0.001f){
						scratchPos = walls[i].getPosition();
						// Sprites are placed by their top-left corner, so the half extents stored
						// by createDynamic are subtracted from the body centre.
						mWallSp[i].setPosition(G.getX(scratchPos.x-hWidths[i]), G.getY(scratchPos.y-hHeights[i]));
						mWallSp[i].setRotation(walls[i].getAngle()*radToDeg);
						if (scratchPos.x>1100){ // x out of the screen 
							walls[i].setActive(false); // freeze the wall
						}
					}
				}
			}
			
			// Change tiled sprite of soldiers
			toASoldier++;
			// Soldier frames advance every 4 ticks. fourFrameTile cycles the 4 tiles of the 4×1
			// sheet d0.png, and nineFrameTile the 9 tiles of the 3×3 sheet d1.png.
			if (toASoldier == 4){
				toASoldier = 0;
				fourFrameTile++;
				if (fourFrameTile == 4){
					fourFrameTile = 0;
				}
				nineFrameTile++;
				if (nineFrameTile == 9){
					nineFrameTile = 0;
				}
			}
			
			// Soldiers
			for(i=0;i<soldiers.length;i++){
				// Soldiers that fall below y 320 are deactivated.
				if (soldiers[i].isActive()){
					if (soldiers[i].getLinearVelocity().len()>0.01f ||
							Math.abs(soldiers[i].getAngularVelocity())>0.001f){
						scratchPos = soldiers[i].getPosition();
						mSoldierSp[i].setPosition(G.getX(scratchPos.x-17), G.getY(scratchPos.y-22));
						mSoldierSp[i].setRotation(soldiers[i].getAngle()*radToDeg);
						if (scratchPos.y>320){
							soldiers[i].setActive(false);
						}
					}
					// killSoldier sets toGone to 8. On the next tick this removes the body from
					// the simulation and hides the live sprite, leaving the explosion sprite in
					// its place.
					if (toGone[i] == 8){
						soldiers[i].setActive(false);
						mSoldierSp[i].setPosition(-1000, 0);
					}
				}
				// Frames change only on ticks where the four-tick counter has just wrapped.
				if (toASoldier == 0){
					if (soldiers[i].isActive()){
						if (nineFrameSoldier[i]){
							mSoldierSp[i].setCurrentTileIndex(nineFrameTile);
						}else{
							mSoldierSp[i].setCurrentTileIndex(fourFrameTile);
						}
					}else{
						// Before a kill, toGone holds the explosion variant chosen in
						// createSoldier (0 to 3). After killSoldier it counts from 8 down to 0,
						// once every 4 ticks, showing tiles 9-8=1 through 9-1=8 of the 3×3 sheet,
						// and then the sprite is reset.
						if (toGone[i] > 0){
							mExploSoldSp[i].setCurrentTileIndex(9-toGone[i]);
							toGone[i]--;
							if (toGone[i] == 0){
							    mExploSoldSp[i].reset();
							}
						}
					}
				}
			}
			
			// Explosion and grenade simulation
			if (toExplode>-15){
				toExplode--;
				if (toExplode>0){
					scratchPos = grenade.getPosition();
					mGrenadeSp.setPosition(G.getX(scratchPos.x-8), G.getY(scratchPos.y-8));
					mGrenadeSp.setRotation(grenade.getAngle()*radToDeg);
				}else if (toExplode == 0){
					scratchPos = grenade.getPosition();
					grenade.setActive(false);
					grenade.setTransform(104+44*(float)Math.cos(angle),260+44*(float)Math.sin(angle),(float)(Math.random()*6));
					mGrenadeSp.reset();
					mExplosionSp.setCurrentTileIndex(0);			
					// Offsets 29 and 26 are half of the 58×52 explosion sprite, which centres it
					// on the grenade.
					mExplosionSp.setPosition(G.getX(scratchPos.x-29), G.getY(scratchPos.y-26));
					// Eight pusher circles start at the blast point and are shoved outward along
					// the four axes and the four diagonals, knocking nearby bodies aside.
					for(i=0;i<8;i++){
						auxs[i].setTransform(scratchPos,0);
						auxs[i].setActive(true);
					}
					auxs[0].applyForceToCenter(15000,-15000, true);
					auxs[1].applyForceToCenter(-15000,-15000, true);
					auxs[2].applyForceToCenter(15000,15000, true);
					auxs[3].applyForceToCenter(-15000,15000, true);
					auxs[4].applyForceToCenter(15000,0, true);
					auxs[5].applyForceToCenter(-15000,0, true);
					auxs[6].applyForceToCenter(0,15000, true);
					auxs[7].applyForceToCenter(0,-15000, true);
					if (mSounds != null) mSounds[1].play();
				}else{
					// The tile follows the time since detonation, capped at 13, the last tile of
					// the 7×2 sheet. At -15 the blast is over: the sprite hides, forces are
					// cleared and the pushers are deactivated.
					mExplosionSp.setCurrentTileIndex(Math.min(-toExplode, 13));
					if (toExplode == -15){
						mExplosionSp.reset();
						mWorld.clearForces();
						for(i=0;i<8;i++){
							auxs[i].setActive(false);
						}
					}
				}
			}
			
			// Camera
			if (cameraWay>0){
				// cameraWay 1 pans left by 8 per tick to the launcher end (240), and 2 pans right
				// to the target end (720). A full pan from 720 to 240 takes 60 ticks.
				if (cameraWay == 1){
					cameraCenter -= 8;
					if (cameraCenter<240){
						cameraCenter = 240;
						cameraWay = 0;
					}
					mCamera.setCenter(G.getX(cameraCenter),G.getY(160));
				}else{
					// When panning right from 240, the cannon sprite steps through tiles 1 to 3 at
					// 248, 256 and 264, and returns to tile 0 when the pan ends.
					if (cameraCenter == 248){
						mEarSp.setCurrentTileIndex(1);
					}else if (cameraCenter == 256){
						mEarSp.setCurrentTileIndex(2);
					}else if (cameraCenter == 264){
						mEarSp.setCurrentTileIndex(3);
					}
					cameraCenter += 8;
					if (cameraCenter>720){
						cameraCenter = 720;
						cameraWay = 0;
						mEarSp.setCurrentTileIndex(0);
					}
					mCamera.setCenter(G.getX(cameraCenter),G.getY(160));
				}
			}
		}
	});
	
	/**
	 * cameraWay is 0 when idle, 1 when panning left and 2 when panning right. It starts at 1 with
	 * cameraCenter at 720, so once handleGame is registered the view starts on the targets and
	 * pans to the launcher by itself.
	 */
	private byte cameraWay = 1;
	/**
	 * -15 is the resting fuse value that handleGame ignores.
	 */
	private byte toExplode = -15;
	private short cameraCenter = 720;
	private boolean pause = false;
	private boolean throwin = false;
	/**
	 * angle is the aim in radians, clamped to [-1.3, 0]. angleBef is the last angle that turned
	 * the cannon sprite.
	 */
	private float angle = 0, angleBef = 0;
	/**
	 * Per-soldier value that holds the explosion variant at first, then the kill countdown. The
	 * soldier loop in handleGame reads it both ways.
	 */
	private byte[] toGone;
	/**
	 * True for soldiers drawn from the nine-frame sheet d1.png.
	 */
	private boolean[] nineFrameSoldier;

	// ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Zero animation ids turn off the activity transition animation.
		overridePendingTransition(0, 0);
		System.gc();		
	}
	
	@Override
	public Engine onLoadEngine() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The camera and resolution policy use a 480×320 view passed through G.getX and G.getY.
		// The scene is 960 wide, and setCenter moves the camera along it.
		mCamera = new Camera(0, 0, G.getX(480), G.getY(320));
		EngineOptions engineOptions = new EngineOptions(true, EngineOptions.ScreenOrientation.LANDSCAPE, new RatioResolutionPolicy(G.getX(480), G.getY(320)), mCamera).setNeedsMusic(true).setNeedsSound(true);
		return new Engine(engineOptions);
	}
	
	@Override
	public void onLoadResources() {
		
		// Scene(2) gives two layers. Game sprites go on layer 0, and the HUD items are added later
		// in onLoadScene.
		mScene = new Scene(2);
		
		// Set resolution
		if (G.hdpi){
			TextureRegionFactory.setAssetBasePath("hdpi/");
			texSize16 = 32;
			texSize32 = 64;
			texSize64 = 128;
			texSize128 = 256;
			texSize256 = 512;
			texSize512 = 1024;
			texSize1024 = 2048;
		}else{
			TextureRegionFactory.setAssetBasePath("mdpi/");
			texSize16 = 16;
			texSize32 = 32;
			texSize64 = 64;
			texSize128 = 128;
			texSize256 = 256;
			texSize512 = 512;
			texSize1024 = 1024;
		}
		
		// Background
		Texture mBackgroundTx = new Texture(texSize1024, texSize512, TextureOptions.NEAREST);
		TextureRegion mBackgroundRg = TextureRegionFactory.createFromAsset(mBackgroundTx, this, "fondo_0.png",0,0);
		mBackgroundSp = new Sprite(0, 0,G.getX(960), G.getY(320), mBackgroundRg){
            @Override
            protected void onInitDraw(GL10 pGL) {
                    super.onInitDraw(pGL);
                    GLHelper.enableDither(pGL);
            }
		};
		mScene.getLayer(0).addEntity(mBackgroundSp);
        mEngine.getTextureManager().loadTexture(mBackgroundTx);
        
        // Different floors
        Texture mFloorTx;
        TextureRegion mFloorRg;
        // Static obstacle artwork for levels 1 to 4. Each sprite matches the static body
        // createWorld adds for that level. For example, level 1's box of half size 80×30 at (720,
        // 245) spans (640, 215) to (800, 275), which is this sprite's rectangle.
        switch (G.level){
        case 1:
        	mFloorTx = new Texture(texSize256, texSize256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    		mFloorRg = TextureRegionFactory.createFromAsset(mFloorTx, this, "muro1.png",0,0);
    		mScene.getLayer(0).addEntity(new Sprite(G.getX(640), G.getY(215), G.getX(160), G.getY(60), mFloorRg));
    		mEngine.getTextureManager().loadTexture(mFloorTx);
    		break;
        case 2:
    		mFloorTx = new Texture(texSize32, texSize256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    		mFloorRg = TextureRegionFactory.createFromAsset(mFloorTx, this, "muro2.png",0,0);
    		mScene.getLayer(0).addEntity(new Sprite(G.getX(500), G.getY(109), G.getX(32), G.getY(166), mFloorRg));
    		mEngine.getTextureManager().loadTexture(mFloorTx);
    		break;
        case 3:
    		mFloorTx = new Texture(texSize32, texSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    		mFloorRg = TextureRegionFactory.createFromAsset(mFloorTx, this, "muro3.png",0,0);
    		mScene.getLayer(0).addEntity(new Sprite(G.getX(584), G.getY(211), G.getX(32), G.getY(64), mFloorRg));
    		mEngine.getTextureManager().loadTexture(mFloorTx);
    		break;
        case 4:
    		mFloorTx = new Texture(texSize32, texSize128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    		mFloorRg = TextureRegionFactory.createFromAsset(mFloorTx, this, "muro4.png",0,0);
    		mScene.getLayer(0).addEntity(new Sprite(G.getX(604), G.getY(147), G.getX(32), G.getY(128), mFloorRg.clone()));
    		mScene.getLayer(0).addEntity(new Sprite(G.getX(804), G.getY(147), G.getX(32), G.getY(128), mFloorRg.clone()));
    		mEngine.getTextureManager().loadTexture(mFloorTx);
    		break;
        }
		
		// Boxes
		byte i;
		Texture[] mWallTx = new Texture[15];
		mWallRg = new TextureRegion[15];
		// Three passes fill ob0 to ob14. In each group of five, slot 2 is the 32×32 texture that
		// createDynamic treats as a circle and slot 4 is the 64×32 one it treats as a triangle,
		// which is why it tests idSprite 2, 7, 12 and 4, 9, 14.
		for(i=0;i<15;i+=5){
			mWallTx[i] = new Texture(texSize32, texSize16, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			mWallRg[i] = TextureRegionFactory.createFromAsset(mWallTx[i], this, "ob"+i+".png",0,0);
			
			mWallTx[i+1] = new Texture(texSize32, texSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			mWallRg[i+1] = TextureRegionFactory.createFromAsset(mWallTx[i+1], this, "ob"+(i+1)+".png",0,0);
			
			mWallTx[i+2] = new Texture(texSize32, texSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			mWallRg[i+2] = TextureRegionFactory.createFromAsset(mWallTx[i+2], this, "ob"+(i+2)+".png",0,0);
			
			mWallTx[i+3] = new Texture(texSize16, texSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			mWallRg[i+3] = TextureRegionFactory.createFromAsset(mWallTx[i+3], this, "ob"+(i+3)+".png",0,0);
			
			mWallTx[i+4] = new Texture(texSize64, texSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			mWallRg[i+4] = TextureRegionFactory.createFromAsset(mWallTx[i+4], this, "ob"+(i+4)+".png",0,0);
		}
		mEngine.getTextureManager().loadTextures(mWallTx);
		
		// Soldiers
		Texture[] mSoldierTx = new Texture[2];
		mSoldierRg = new TiledTextureRegion[2];
		mSoldierTx[0] = new Texture(texSize256, texSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        mSoldierRg[0] = TextureRegionFactory.createTiledFromAsset(mSoldierTx[0], this, "d0.png",0,0,4,1);
    	mSoldierTx[1] = new Texture(texSize128, texSize256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        mSoldierRg[1] = TextureRegionFactory.createTiledFromAsset(mSoldierTx[1], this, "d1.png",0,0,3,3);
        mEngine.getTextureManager().loadTextures(mSoldierTx);
        
        // Carriage
        Texture mCarriageTx = new Texture(texSize128, texSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        TextureRegion mCarriageRg = TextureRegionFactory.createFromAsset(mCarriageTx, this, "cuerpo.png",0,0);
		mCarriageSp = new Sprite(G.getX(60), G.getY(235), G.getX(70), G.getY(40), mCarriageRg);
		mScene.getLayer(0).addEntity(mCarriageSp);
        mEngine.getTextureManager().loadTexture(mCarriageTx);
        
        // Ear of carriage
		Texture mEarTx = new Texture(texSize128, texSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        TiledTextureRegion mEarRg = TextureRegionFactory.createTiledFromAsset(mEarTx, this, "canon.png",0,0,2,2);
		mEarSp = new TiledSprite(G.getX(104), G.getY(250), G.getX(48), G.getY(20), mEarRg);
		// A local rotation centre of (0, 10) puts the cannon's pivot at (104, 260), the point that
		// aiming and throws use.
		mEarSp.setRotationCenter(0, G.getY(10));
		mScene.getLayer(0).addEntity(mEarSp);
        mEngine.getTextureManager().loadTexture(mEarTx);
        
        // Grenade
        Texture mGrenadeTx = new Texture(texSize32, texSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        TextureRegion mGrenadeRg = TextureRegionFactory.createFromAsset(mGrenadeTx, this, "granada.png",0,0);
		// The grenade and the three shot icons use clones of one region on mGrenadeTx. That
		// texture is loaded only after the icons are made.
		mGrenadeSp = new Sprite(-1000, 0, G.getX(16), G.getY(16), mGrenadeRg.clone());
		mScene.getLayer(0).addEntity(mGrenadeSp);
	    
		// Explosion
        Texture mExplosionTx = new Texture(texSize512, texSize128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    	TiledTextureRegion mExplosionRg = TextureRegionFactory.createTiledFromAsset(mExplosionTx, this, "explosion.png",0,0,7,2);
		mExplosionSp = new TiledSprite(-1000, 0, G.getX(58), G.getY(52), mExplosionRg);
		mScene.getLayer(0).addEntity(mExplosionSp);
        mEngine.getTextureManager().loadTexture(mExplosionTx);
		
		// Dying soldiers
        Texture[] mExploSoldTx = new Texture[4];
        // explo0 uses a narrower texture than explo1 to explo3.
        mExploSoldRg = new TiledTextureRegion[4];
        mExploSoldTx[0] = new Texture(texSize128, texSize256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        mExploSoldRg[0] = TextureRegionFactory.createTiledFromAsset(mExploSoldTx[0], this, "explo0.png",0,0,3,3);
        for(i=1;i<4;i++){
        	mExploSoldTx[i] = new Texture(texSize256, texSize256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        	mExploSoldRg[i] = TextureRegionFactory.createTiledFromAsset(mExploSoldTx[i], this, "explo"+i+".png",0,0,3,3);
        }
        mEngine.getTextureManager().loadTextures(mExploSoldTx);
        
        // Black for end of game
        Texture mBlackTx = new Texture(texSize16, texSize16, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TextureRegion mBlackRg = TextureRegionFactory.createFromAsset(mBlackTx, this, "black.png",0,0);
		// A full-view black overlay that is added to the HUD hidden and shown by endGame.
		mBlackSp = new Sprite(0, 0, G.getX(480), G.getY(320), mBlackRg);
		mEngine.getTextureManager().loadTexture(mBlackTx);
				
		// Progress bar
		Texture mBarProTx = new Texture(texSize256, texSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA); 
		TextureRegion mBarProRg = TextureRegionFactory.createFromAsset(mBarProTx, this, "barra_progreso.png",0,0);
		mBarProSp = new Sprite(G.getX(40), G.getY(290), G.getX(128), G.getY(16), mBarProRg);
		mEngine.getTextureManager().loadTexture(mBarProTx);
		
		// Progress bar
		Texture mBarTx = new Texture(texSize256, texSize16, TextureOptions.BILINEAR_PREMULTIPLYALPHA); 
		TextureRegion mBarRg = TextureRegionFactory.createFromAsset(mBarTx, this, "barra.png",0,0);
		mBarSp = new Sprite(G.getX(43), G.getY(293), G.getX(122), G.getY(10), mBarRg);
		mEngine.getTextureManager().loadTexture(mBarTx);
		
		// Pause
		Texture mPauseTx = new Texture(texSize128, texSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA); 
        TiledTextureRegion mPauseRg = TextureRegionFactory.createTiledFromAsset(mPauseTx, this, "pause.png",0,0,2,1);
		mPauseSp = new TiledSprite(G.getX(420), G.getY(278), G.getX(40), G.getY(40), mPauseRg)
        {
			@Override
			public boolean onAreaTouched(TouchEvent event, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				super.onAreaTouched(event, pTouchAreaLocalX, pTouchAreaLocalY);
				// ACTION_DOWN toggles pause, and unregistering handleGame stops the whole game
				// loop. Aiming is blocked separately by the pause test in onSceneTouchEvent. The
				// handler consumes every touch by returning true.
				if (event.getAction()==TouchEvent.ACTION_DOWN){
					pause = !pause;
					if (pause){
						mEngine.unregisterUpdateHandler(handleGame);
						mPauseSp.setCurrentTileIndex(1);
					}else{
						mEngine.registerUpdateHandler(handleGame);
						mPauseSp.setCurrentTileIndex(0);
					}
					if (mSounds != null) mSounds[5].play();
				}
				return true;
			}
		};
        mEngine.getTextureManager().loadTexture(mPauseTx);
		
		// Reset
		Texture mResetTx = new Texture(texSize64, texSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA); 
        TextureRegion mResetRg = TextureRegionFactory.createFromAsset(mResetTx, this, "reset.png",0,0);
		mResetSp = new Sprite(G.getX(360), G.getY(278), G.getX(40), G.getY(40), mResetRg)
        {
			@Override
			public boolean onAreaTouched(TouchEvent event, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				super.onAreaTouched(event, pTouchAreaLocalX, pTouchAreaLocalY);
				// isFinishing keeps repeated taps from launching twice while the activity closes.
				// The restart opens a fresh World0 with the same G.level.
				if (event.getAction()==TouchEvent.ACTION_DOWN && !isFinishing()){
					if (mSounds != null) mSounds[5].play();
					mResetSp.setAlpha(0.5f);
					startActivity(new Intent(World0.this, World0.class));
					World0.this.finish();
				}
				return true;
			}
		};
		mResetSp.setBlendFunction(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
        mEngine.getTextureManager().loadTexture(mResetTx);
		
		// Menu
		Texture mMenuTx = new Texture(texSize64, texSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA); 
        TextureRegion mMenuRg = TextureRegionFactory.createFromAsset(mMenuTx, this, "men.png",0,0);
		mMenuSp = new Sprite(G.getX(300), G.getY(278), G.getX(40), G.getY(40), mMenuRg)
        {
			@Override
			public boolean onAreaTouched(TouchEvent event, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				super.onAreaTouched(event, pTouchAreaLocalX, pTouchAreaLocalY);
				if (event.getAction()==TouchEvent.ACTION_DOWN && !isFinishing()){
					if (mSounds != null) mSounds[5].play();
					mMenuSp.setAlpha(0.5f);
					startActivity(new Intent(World0.this, Menu.class));
					World0.this.finish();
				}
				return true;
			}
		};
		mMenuSp.setBlendFunction(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
        mEngine.getTextureManager().loadTexture(mMenuTx);
		
		// Next
		Texture mNextTx = new Texture(texSize64, texSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA); 
        TextureRegion mNextRg = TextureRegionFactory.createFromAsset(mNextTx, this, "cont.png",0,0);
		mNextSp = new Sprite(-1000, 0, G.getX(60), G.getY(60), mNextRg)
        {
			@Override
			public boolean onAreaTouched(TouchEvent event, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				super.onAreaTouched(event, pTouchAreaLocalX, pTouchAreaLocalY);
				if (event.getAction()==TouchEvent.ACTION_DOWN && !isFinishing()){
					if (mSounds != null) mSounds[5].play();
					mNextSp.setAlpha(0.5f);
					// Advances G.level before relaunching: levels 0 to 4 run in World0, and level
					// 5 goes to World1.
					G.level += 1;
					if (G.level<5){
						startActivity(new Intent(World0.this, World0.class));
					}else{
						startActivity(new Intent(World0.this, World1.class));
					}
					World0.this.finish();
				}
				return true;
			}
		};
		mNextSp.setBlendFunction(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
        mEngine.getTextureManager().loadTexture(mNextTx);
		
		// Load in interface the level
		Texture mLevelTx = new Texture(texSize256, texSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		Font mFontLv = new Font(mLevelTx,(Typeface.create(Typeface.createFromAsset(getAssets(),  "fonts/stencil.ttf"), Typeface.BOLD)),G.getY(20), true, Color.rgb(119,70,36));
		mLevel = new Text(G.getX(10), G.getY(10), mFontLv,"Level  1_"+(G.level+1));
		mEngine.getTextureManager().loadTextures(mLevelTx);
		mEngine.getFontManager().loadFont(mFontLv);
		
		// Three shot icons in a row at x 10, 26 and 42 before G.getX. Index 2 is the rightmost and
		// is the first one hidden.
		mShootSp = new Sprite[3];
		for(i=0;i<3;i++){
			mShootSp[i] = new Sprite(-1000, 0, G.getX(16), G.getY(16), mGrenadeRg.clone());
			mShootSp[i].setPosition(G.getX(i*16+10), G.getY(42));
		}	
		mEngine.getTextureManager().loadTexture(mGrenadeTx);
		
		// Load in interface for end game the text SUCCEED
		Texture mSucceedTx = new Texture(texSize256, texSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		Font mFontSd = new Font(mSucceedTx,(Typeface.create(Typeface.createFromAsset(getAssets(),  "fonts/stencil.ttf"), Typeface.BOLD)),G.getY(50), true, Color.WHITE);
		// SUCCEED and FAILED both start off-screen, and endGame moves one of them into view.
		mSucceed = new Text(-1000, 0, mFontSd,"SUCCEED",HorizontalAlign.CENTER);
		mEngine.getTextureManager().loadTextures(mSucceedTx);
		mEngine.getFontManager().loadFont(mFontSd);
				
		// Stars for end game
		Texture mStarTx = new Texture(texSize64, texSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA); 
        TextureRegion mStarRg = TextureRegionFactory.createFromAsset(mStarTx, this, "star.png",0,0);
		mStarSp = new Sprite[3];
		for(i=0;i<3;i++){
			mStarSp[i] = new Sprite(-1000, 0, G.getX(64), G.getY(64), mStarRg.clone());
		}		
		mEngine.getTextureManager().loadTexture(mStarTx);
		
		// Load in interface for end game the text FAILED
		Texture mFailedTx = new Texture(texSize256, texSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		Font mFontFd = new Font(mFailedTx,(Typeface.create(Typeface.createFromAsset(getAssets(),  "fonts/stencil.ttf"), Typeface.BOLD)),G.getY(50), true, Color.WHITE);
		mFailed = new Text(-1000, 0, mFontFd,"FAILED",HorizontalAlign.CENTER);
		mEngine.getTextureManager().loadTextures(mFailedTx);
		mEngine.getFontManager().loadFont(mFontFd);
				
		// Load Music and Sounds
		try
		{
			// Any exception while loading audio leaves mSounds null, and every play call checks
			// for that, so the game runs silent instead of failing. Music may already be playing
			// when a later sound fails to load.
			mMusic = MusicFactory.createMusicFromAsset(this.mEngine.getMusicManager(), this, "sounds/madrugada.ogg");
			mMusic.setLooping(true);
			
			mMusic.setVolume(G.volume*0.1f);
			mMusic.play();

			SoundFactory.setAssetBasePath("sounds/");
			
			// Slots used by index elsewhere: 0 throw, 1 blast, 2 to 4 screams, 5 button, 6 star, 7
			// win, 8 lose, 9 aim, 10 to 12 impacts, 13 grenade contact.
			mSounds = new Sound[14];
			mSounds[0] = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, "throw.ogg");
			mSounds[1] = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, "explosion.ogg");
			mSounds[2] = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, "scream0.ogg");
			mSounds[3] = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, "scream1.ogg");
			mSounds[4] = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, "scream2.ogg");
			mSounds[5] = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, "correct.ogg");
			mSounds[6] = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, "star.ogg");
			mSounds[7] = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, "win.ogg");
			mSounds[8] = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, "lose.ogg");
			mSounds[9] = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, "angle.ogg");
			mSounds[10] = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, "wood.ogg");
			mSounds[11] = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, "plastic.ogg");
			mSounds[12] = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, "concrete.ogg");
			mSounds[13] = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, "granada.ogg");
			for(i=0;i<mSounds.length;i++){
				mSounds[i].setVolume(G.volume);
			}
		}
		catch (Exception e)
		{
			mSounds = null;
		}
	}

	@Override
	public Scene onLoadScene() {
		// createWorld adds the level's sprites to mScene before the scene is handed to the engine.
		createWorld();
		mEngine.setScene(mScene);	
        Handler handler = new Handler();
		// After 3000 ms this fills the HUD and attaches the game loop, the contact listener and
		// the touch listener together, so until then nothing moves or reacts to touches. mBlackSp
		// is added first, so it is drawn beneath the other HUD items when endGame shows it.
		Runnable r = new Runnable()
		{
	         public void run() 
	         {
		        mHUD.getTopLayer().addEntity(mBlackSp);
		        mBlackSp.setVisible(false);
		        
				mHUD.getTopLayer().addEntity(mBarSp);
				mHUD.getTopLayer().addEntity(mBarProSp);
				
				mHUD.getTopLayer().addEntity(mPauseSp);
				mHUD.getTopLayer().addEntity(mResetSp);
				mHUD.getTopLayer().addEntity(mMenuSp);
				
				
				mHUD.getTopLayer().addEntity(mNextSp);
				mHUD.getTopLayer().addEntity(mLevel);
				mHUD.getTopLayer().addEntity(mSucceed);
				
				mHUD.getTopLayer().addEntity(mFailed);
				
				byte i;
				for(i=0;i<3;i++){
					mHUD.getTopLayer().addEntity(mShootSp[i]);
					mHUD.getTopLayer().addEntity(mStarSp[i]);
				}
	        	
	        	mCamera.setHUD(mHUD);
	    		
	    		mCamera.getHUD().registerTouchArea(mPauseSp);
	    		mCamera.getHUD().registerTouchArea(mResetSp);
	    		mCamera.getHUD().registerTouchArea(mMenuSp);
	    		mCamera.getHUD().registerTouchArea(mNextSp);
	    		
	    		mEngine.registerUpdateHandler(handleGame);
	    		mWorld.setContactListener(mContacts);
				mScene.setOnSceneTouchListener(World0.this);
				System.gc();
				handler.removeCallbacks(this);
	        }
	    };
		handler.postDelayed(r, 3000);
		// The opening view is centred on the targets at x 720, where handleGame's first pan
		// starts.
		mCamera.setCenter(G.getX(720),G.getY(160));
		return mScene;
	}
	
	@Override
	public void onLoadComplete() {}
	
	// ===========================================================
    // Methods
    // ===========================================================
	public void createWorld() {
		// grounds
		createStatic(960,45,960,320);
		
		// grenade
		circle.setRadius(6);
		// The ground built just above has half size 960×45 and is centred at (960, 320), so its
		// top edge is y 275. The grenade is a light circle with slight bounce, id 88, parked
		// inactive until thrown.
		bodyDef.position.x = -1000;
		bodyDef.position.y = 0;
		bodyDef.type = BodyDef.BodyType.DynamicBody;
		grenade = mWorld.createBody(bodyDef);
		fixt.shape = circle;
		fixt.density = 0.0005f;
		fixt.restitution = 0.1f;
		grenade.createFixture(fixt);
		grenade.setAngularDamping(0.4f);
		grenade.setUserData(88);
		grenade.setActive(false);
		
		// fixt is shared, so every fixture created after this gets zero restitution.
		fixt.restitution = 0f;
		
		// Blast pushers, id 77, parked inactive at x -100 until a detonation.
		auxs = new Body[8];
		byte i;
		for (i=0;i<8;i++){
			circle.setRadius(6);
			bodyDef.position.x = -100;
			bodyDef.position.y = 0;
			bodyDef.type = BodyDef.BodyType.DynamicBody;
			auxs[i] = mWorld.createBody(bodyDef);
			fixt.shape = circle;
			fixt.density = 0.0005f;
			auxs[i].createFixture(fixt);
			auxs[i].setAngularDamping(0.4f);
			auxs[i].setUserData(77);
			auxs[i].setActive(false);
		}
		int nWalls;
		// Each level sizes the parallel arrays walls, mWallSp, hWidths and hHeights, then fills
		// them by index through createDynamic, whose idBody values must cover 0 to nWalls-1. The
		// soldier arrays are sized by goal, so the number of soldiers and the number of kills
		// needed to win are the same.
		switch (G.level){
			case 0:
			    nWalls = 3;
				walls = new Body[nWalls];
				mWallSp = new Sprite[nWalls];
				hWidths = new float[nWalls];
				hHeights = new float[nWalls];
				createDynamic(8, 32, 690, 243, 3, 0);
				createDynamic(8, 32, 750, 243, 3, 1);
				createDynamic(38, 20, 720, 191, 4, 2);
				// Soldiers
				goal = 1;
				soldiers = new Body[goal];
				mSoldierSp = new TiledSprite[goal];
				mExploSoldSp = new TiledSprite[goal];
				toGone = new byte[goal];
				nineFrameSoldier = new boolean[goal];
				createSoldier(720, 255, 0, 0);
				break;
			case 1:
				createStatic(80, 30, 720, 245);
				nWalls = 5;
				walls = new Body[nWalls];
				mWallSp = new Sprite[nWalls];
				hWidths = new float[nWalls];
				hHeights = new float[nWalls];
				createDynamic(8, 32, 660, 183, 8, 0);
				createDynamic(8, 32, 720, 183, 3, 1);
				createDynamic(8, 32, 780, 183, 8, 2);
				createDynamic(34, 20, 686, 131, 4, 3);
				createDynamic(34, 20, 754, 131, 9, 4);
				// Soldiers
				goal = 2;
				soldiers = new Body[goal];
				mSoldierSp = new TiledSprite[goal];
				mExploSoldSp = new TiledSprite[goal];
				toGone = new byte[goal];
				nineFrameSoldier = new boolean[goal];
				createSoldier(690, 195, 1, 0);
				createSoldier(750, 195, 0, 1);
				break;
			case 2:
				createStatic(16, 83, 516, 192);
				nWalls = 4;
				walls = new Body[nWalls];
				mWallSp = new Sprite[nWalls];
				hWidths = new float[nWalls];
				hHeights = new float[nWalls];
				createDynamic(8, 32, 660, 243, 8, 0);
				createDynamic(8, 32, 780, 243, 8, 1);
				createDynamic(68, 8, 720, 203, 0, 2);
				createDynamic(16, 16, 516, 93, 1, 3);
				// Soldiers
				goal = 2;
				soldiers = new Body[goal];
				mSoldierSp = new TiledSprite[goal];
				mExploSoldSp = new TiledSprite[goal];
				toGone = new byte[goal];
				nineFrameSoldier = new boolean[goal];
				createSoldier(690, 255, 0, 0);
				createSoldier(750, 255, 0, 1);
				break;
			case 3:
				createStatic(16, 32, 600, 243);
				nWalls = 7;
				walls = new Body[nWalls];
				mWallSp = new Sprite[nWalls];
				hWidths = new float[nWalls];
				hHeights = new float[nWalls];
				createDynamic(8, 32, 660, 243, 3, 0);
				createDynamic(8, 32, 720, 243, 13, 1);
				createDynamic(8, 32, 780, 243, 8, 2);
				createDynamic(68, 8, 720, 203, 0, 3);
				createDynamic(8, 32, 690, 163, 3, 4);
				createDynamic(8, 32, 750, 163, 3, 5);
				createDynamic(38, 20, 720, 111, 9, 6);				
				// Soldiers
				goal = 3;
				soldiers = new Body[goal];
				mSoldierSp = new TiledSprite[goal];
				mExploSoldSp = new TiledSprite[goal];
				toGone = new byte[goal];
				nineFrameSoldier = new boolean[goal];
				createSoldier(720, 175, 0, 0);
				createSoldier(690, 255, 1, 1);
				createSoldier(750, 255, 0, 2);
				break;
			case 4:
				createStatic(16, 64, 620, 211);
				createStatic(16, 64, 820, 211);
				nWalls = 4;
				walls = new Body[nWalls];
				mWallSp = new Sprite[nWalls];
				hWidths = new float[nWalls];
				hHeights = new float[nWalls];
				createDynamic(8, 32, 712, 243, 13, 0);
				createDynamic(8, 32, 712, 179, 13, 1);
				createDynamic(8, 32, 728, 243, 13, 2);
				createDynamic(8, 32, 728, 179, 13, 3);

				// Soldiers
				goal = 3;
				soldiers = new Body[goal];
				mSoldierSp = new TiledSprite[goal];
				mExploSoldSp = new TiledSprite[goal];
				toGone = new byte[goal];
				nineFrameSoldier = new boolean[goal];
				createSoldier(620, 127, 1, 0);
				createSoldier(720, 127, 0, 1);
				createSoldier(820, 127, 1, 2);
				break;
		}
		// The shared shapes are freed here, so createStatic, createDynamic and createSoldier must
		// not be called afterwards.
		poly.dispose();
		circle.dispose();
	}
	
	/**
	 * A hit kills only if the soldier moves faster than 14 and its explosion sprite is still at
	 * its off-screen spawn (x < 0), so repeated contacts count a soldier once. The switch offsets
	 * equal each variant's rotation centre from createSoldier, for example (28, 28) for variant 1,
	 * so the explosion sprite turns about the soldier's centre.
	 */
	public void killSoldier(final int id) {
		if (soldiers[id].getLinearVelocity().len()>14 && (mExploSoldSp[id].getX()<0)){
			goal--;
			// On the last kill the level ends 80 ticks later, replacing any longer countdown set
			// by the last shot.
			if(goal == 0){
				toEnd = 80;
			}
			killPos.set(soldiers[id].getPosition());
			switch (toGone[id]){
			case 0:
				mExploSoldSp[id].setPosition(G.getX(killPos.x-16), G.getY(killPos.y-20));
				break;
			case 1:
				mExploSoldSp[id].setPosition(G.getX(killPos.x-28), G.getY(killPos.y-28));
				break;
			case 2:
				mExploSoldSp[id].setPosition(G.getX(killPos.x-28), G.getY(killPos.y-43));
				break;
			case 3:
				mExploSoldSp[id].setPosition(G.getX(killPos.x-31), G.getY(killPos.y-36));
				break;
			}
			mExploSoldSp[id].setRotation(soldiers[id].getAngle()*radToDeg);
			// handleGame takes over from here: it removes the body and plays the 8-step explosion.
			// getRandom(1.6, 4.4) picks scream 2, 3 or 4.
			toGone[id] = 8;
			if (mSounds != null) mSounds[getRandom(1.6, 4.4)].play();
		}
	}
	
	/**
	 * Posted to the UI thread. It stops handleGame first so no further ticks run, then turns the
	 * HUD into a result screen with larger menu and retry buttons.
	 */
	public void endGame(){
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	mEngine.unregisterUpdateHandler(handleGame);
        		mBlackSp.setVisible(true);
        		mLevel.setPosition(-1000, 0);
        		mShootSp[0].reset();
        		mShootSp[1].reset();
        		mShootSp[2].reset();
        		mBarProSp.setPosition(-1000, 0);
        		mBarSp.setPosition(-1000, 0);
        		mPauseSp.setPosition(-1000, 0);
        		mMenuSp.setWidth(G.getX(60));
        		mMenuSp.setHeight(G.getY(60));
        		mResetSp.setWidth(G.getX(60));
        		mResetSp.setHeight(G.getY(60));
        		if(goal == 0){
        			mSucceed.setPosition(G.getX(240)-mSucceed.getRotationCenterX(), G.getY(80)-mSucceed.getRotationCenterY());
        			mMenuSp.setPosition(G.getX(130), G.getY(220));
        			mResetSp.setPosition(G.getX(210), G.getY(220));
        			mNextSp.setPosition(G.getX(290), G.getY(220));
        			if (mSounds != null) mSounds[7].play();
        			// SUCCEED shrinks from 1.5 to 1 over 1.2 s, and the first star appears when
        			// that finishes. The second star follows 0.5 s later only if shoots is above
        			// 0, and the third only if it is above 1, so the stars shown equal shoots + 1.
        			mSucceed.addShapeModifier(new ScaleModifier(1.2f, 1.5f, 1f,
    				new IShapeModifier.IShapeModifierListener()
    				{
    					@Override
    					public void onModifierFinished(final IModifier<IShape> pModifier, final IShape pItem)
    					{
    		        		mStarSp[0].setPosition(G.getX(114),G.getY(130));
    		        		if (mSounds != null) mSounds[6].play();
    		        		if (shoots>0){
    		        			mStarSp[0].addShapeModifier(new DelayModifier(0.5f,new IShapeModifier.IShapeModifierListener(){
    		        				@Override
    		        				public void onModifierFinished(IModifier<IShape> pModifier, IShape pItem){
    		        					mStarSp[1].setPosition(G.getX(208),G.getY(130));
    		    		        		if (mSounds != null) mSounds[6].play();
    		    		        		if (shoots>1){
	    		        					mStarSp[1].addShapeModifier(new DelayModifier(0.5f,new IShapeModifier.IShapeModifierListener(){
	    		        						@Override
	    		        						public void onModifierFinished(IModifier<IShape> pModifier, IShape pItem){
	    		        							mStarSp[2].setPosition(G.getX(302),G.getY(130));
	    		        				        	if (mSounds != null) mSounds[6].play();
	    		        						}
	    		        					}));
    		    		        		}
    		        				}
    		        			}));
    		        		}
    					}
    				}));
        			// stages holds one digit per level. The cleared level becomes '2', '3' or '4'
        			// for 1–3 stars, replacing what was stored. The next level's '0' becomes '1'.
        			// Below level 24, stages needs at least G.level + 2 characters.
        			char[] st = G.stages.toCharArray();
        			if (shoots == 0){
        				st[G.level] = '2';
        			}else if (shoots == 1){
        				st[G.level] = '3';
        			}else{
        				st[G.level] = '4';
        			}
        			if (G.level<24){
        				if (st[G.level+1] == '0'){
        					st[G.level+1] = '1';
        				}
        			}
        			// commit writes the preferences before returning.
        			SharedPreferences settings = getSharedPreferences("EXPLOSIVE_GRENADES", MODE_PRIVATE);
        			G.stages = String.valueOf(st);
        			SharedPreferences.Editor editor = settings.edit();
        			editor.putString("stages", G.stages);
        		    editor.commit();
        			
        		}else{
        			mFailed.setPosition(G.getX(240)-mFailed.getRotationCenterX(), G.getY(110)-mFailed.getRotationCenterY());
        			mFailed.addShapeModifier(new ScaleModifier(1.5f, 1.5f, 1f));
        			mMenuSp.setPosition(G.getX(170), G.getY(180));
        			mResetSp.setPosition(G.getX(250), G.getY(180));
        			if (mSounds != null) mSounds[8].play();
        		}	
            }
		 });
	}
	
	/**
	 * Touches do nothing while paused or once all three shots are used. A release at the launcher
	 * end asks for a throw on the next tick, and a release at the target end starts the pan left.
	 * Releases during a pan are ignored.
	 */
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent event) {
		if (!pause){
			if (shoots != 0){
				if (event.getAction() == TouchEvent.ACTION_UP){
					if (cameraCenter == 240){
						throwin = true;
					}else if (cameraCenter == 720){
						System.gc();
						cameraWay = 1;
					}
				}else{
					if (cameraCenter == 240){
						// Aims from the cannon pivot (104, 260) to the finger, both passed through
						// G.getX and G.getY. Screen y grows downward, so upward aims are negative,
						// and the clamp keeps the aim between 0 (level) and -1.3 rad (about 74.5
						// degrees up).
						angle = (float) Math.atan2(event.getY()-G.getY(260),event.getX()-G.getX(104));
						if (angle>0){
							angle = 0;
						}else if (angle<-1.3f){
							angle = -1.3f;
						}
						// Only a change of more than 0.05 rad from the last accepted angle plays
						// the click and turns the cannon, so small finger jitter does not replay
						// the sound. angle itself is updated on every move.
						if (angle<angleBef-0.05 || angle>angleBef+0.05){
							if (mSounds != null) mSounds[9].play();
							angleBef = angle;
							mEarSp.setRotation(angle*radToDeg);
						}
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Builds a static box from half extents and a centre, with id -1 so that movable pieces
	 * touching it trigger impact sounds. Whatever density is left in fixt has no effect, since
	 * static bodies carry no mass in Box2D.
	 */
	public void createStatic(float hw, float hh, float px, float py){
		poly.setAsBox(hw, hh);
		bodyDef.position.x = px;
		bodyDef.position.y = py;
		bodyDef.type = BodyDef.BodyType.StaticBody;
		Body b = mWorld.createBody(bodyDef);
		fixt.shape = poly;
		b.createFixture(fixt);
		b.setUserData(-1);
	}
	
	/**
	 * Creates a movable piece at index idBody, with the shape picked from idSprite: 4, 9 or 14
	 * gives a triangle with its apex at the top centre and its base along the bottom, 2, 7 or 12
	 * gives a circle of radius hw, and any other value gives a box. For example, (38, 20, 720,
	 * 191, 4, 2) makes a triangle with its apex at (720, 171) and its base from x 682 to 758 at y
	 * 211. Its sprite covers the same rectangle.
	 */
	public void createDynamic(float hw, float hh, float px, float py, int idSprite, int idBody){
		if (idSprite==4||idSprite==9||idSprite==14){
			vxTri[0].set(0,-hh);
			vxTri[1].set(hw,hh);
			vxTri[2].set(-hw,hh);
			poly.set(vxTri);
			bodyDef.position.x = px;
			bodyDef.position.y = py;
			bodyDef.type = BodyDef.BodyType.DynamicBody;
			walls[idBody] = mWorld.createBody(bodyDef);
			fixt.shape = poly;
			fixt.density = 0.0005f;
			walls[idBody].createFixture(fixt);
		}else if (idSprite==2||idSprite==7||idSprite==12){
			circle.setRadius(hw);
			bodyDef.position.x = px;
			bodyDef.position.y = py;
			bodyDef.type = BodyDef.BodyType.DynamicBody;
			walls[idBody] = mWorld.createBody(bodyDef);
			fixt.shape = circle;
			fixt.density = 0.0005f;
			walls[idBody].createFixture(fixt);
		}else{
			poly.setAsBox(hw, hh);
			bodyDef.position.x = px;
			bodyDef.position.y = py;
			bodyDef.type = BodyDef.BodyType.DynamicBody;
			walls[idBody] = mWorld.createBody(bodyDef);
			fixt.shape = poly;
			fixt.density = 0.0005f;
			walls[idBody].createFixture(fixt);
		}
		hWidths[idBody] = hw;
		hHeights[idBody] = hh;
		mWallSp[idBody] = new Sprite(G.getX(px-hw), G.getY(py-hh), G.getX(2*hw), G.getY(2*hh), mWallRg[idSprite].clone());
		mScene.getLayer(0).addEntity(mWallSp[idBody]);
		// Circles get less angular damping than the other shapes, so they keep rolling longer.
		if (idSprite==2||idSprite==7||idSprite==12){
			walls[idBody].setAngularDamping(0.1f);
		}else{
			walls[idBody].setAngularDamping(0.4f);
		}
		// idSprite also serves as the contact id, and it stays below 15 for the impact-sound test
		// in beginContact.
		walls[idBody].setUserData(idSprite);
	}
	
	/**
	 * Every soldier body is an 18×40 box, with its live sprite placed 17 left and 22 up from the
	 * centre. idSprite 0 picks the four-frame sheet with explosion variant 1 or 2 at random, and
	 * any other value picks the nine-frame sheet with variant 0 or 3. The variant is stored in
	 * toGone for killSoldier's offset switch.
	 */
	public void createSoldier(float px, float py, int idSprite, int idBody){
		poly.setAsBox(9, 20);
		bodyDef.position.x = px;
		bodyDef.position.y = py;
		bodyDef.type = BodyDef.BodyType.DynamicBody;
		soldiers[idBody] = mWorld.createBody(bodyDef);
		fixt.shape = poly;
		fixt.density = 0.0005f;
		soldiers[idBody].createFixture(fixt);
		if (idSprite == 0){
			nineFrameSoldier[idBody] = false;
			mSoldierSp[idBody] = new TiledSprite(G.getX(px-17), G.getY(py-22), G.getX(34), G.getY(44), mSoldierRg[idSprite].clone());
			if (Math.random()>0.5){
				mExploSoldSp[idBody] = new TiledSprite(-1000, 0, G.getX(66), G.getY(48), mExploSoldRg[1].clone());
				mExploSoldSp[idBody].setRotationCenter(G.getX(28), G.getY(28));
				toGone[idBody] = 1;
			}else{
				mExploSoldSp[idBody] = new TiledSprite(-1000, 0, G.getX(64), G.getY(63), mExploSoldRg[2].clone());
				mExploSoldSp[idBody].setRotationCenter(G.getX(28), G.getY(43));
				toGone[idBody] = 2;
			}
		}else{
			nineFrameSoldier[idBody] = true;
			mSoldierSp[idBody] = new TiledSprite(G.getX(px-17), G.getY(py-22), G.getX(40), G.getY(44), mSoldierRg[idSprite].clone());
			if (Math.random()>0.5){
				mExploSoldSp[idBody] = new TiledSprite(-1000, 0, G.getX(34), G.getY(40), mExploSoldRg[0].clone());
				mExploSoldSp[idBody].setRotationCenter(G.getX(16), G.getY(20));
				toGone[idBody] = 0;
			}else{
				mExploSoldSp[idBody] = new TiledSprite(-1000, 0, G.getX(62), G.getY(56), mExploSoldRg[3].clone());
				mExploSoldSp[idBody].setRotationCenter(G.getX(31), G.getY(36));
				toGone[idBody] = 3;
			}
		}
		mScene.getLayer(0).addEntity(mSoldierSp[idBody]);
		mScene.getLayer(0).addEntity(mExploSoldSp[idBody]);
		soldiers[idBody].setAngularDamping(0.4f);
		// Id 99 plus the index, which beginContact turns back into the index by subtracting 99.
		// With goal 3 the ids are 99, 100 and 101.
		soldiers[idBody].setUserData(idBody + 99);
	}
	
	// Random number
	public int getRandom(double inf, double sup){
		// Scales Math.random into [inf, sup) and rounds to the nearest integer. For (1.6, 4.4), 2
		// and 4 each take 0.9 of the 2.8 span and 3 takes 1.0.
		return (int)Math.round((sup-inf)*Math.random()+inf);
	}
	
    /**
     * Music pauses and resumes with the activity. mMusic stays null if loading failed before it
     * was created.
     */
    public void onPause()
    {
            super.onPause();
            if(this.mMusic != null)
            {
                    this.mMusic.pause();
            }
    }
    
    public void onResume()
    {
            super.onResume();
            if(this.mMusic != null)
            {
                    this.mMusic.resume();
            }
    }
    
	/**
	 * Clears the scene's child scene, touch areas and update handlers, then disposes of the Box2D
	 * world.
	 */
	public void onDestroy()
    {
            super.onDestroy();
            this.mEngine.getScene().clearChildScene();
            this.mEngine.getScene().clearTouchAreas();
            this.mEngine.getScene().clearUpdateHandlers();
            mWorld.dispose();
            System.gc();
    }
	
	/**
	 * Back kills the whole process at once, rather than returning to an earlier activity.
	 */
	@Override
    public void onBackPressed()
    {
            android.os.Process.killProcess(android.os.Process.myPid());
    }
	
}
