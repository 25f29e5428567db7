/*
 * Runs the levels numbered 15 to 19 in G.level of a grenade-throwing physics game, as an AndEngine
 * activity backed by a Box2D world. onLoadResources builds textures, sprites, HUD buttons and
 * sounds. onLoadScene calls createWorld to build the bodies for the current level, then after
 * three seconds attaches the HUD and starts both the 30-per-second handleGame timer and the
 * contact listener. Each tick steps the world, copies body poses to sprites, and drives the
 * grenade fuse, the two-stage explosion, the camera pan and the soldier animations, while
 * beginContact hands fast-moving soldiers to killSoldier. Touches aim and throw, and the toEnd
 * countdown leads to endGame, which shows success or failure and saves star progress.
 */
package com.garritec.explosivemice;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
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
import org.anddev.andengine.engine.options.EngineOptions.ScreenOrientation;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.shape.modifier.DelayModifier;
import org.anddev.andengine.entity.shape.modifier.IShapeModifier.IShapeModifierListener;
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

/**
 * One instance plays one level. The restart and continue buttons start a fresh World3 (or World4)
 * activity and finish this one, so no field is ever reset for a replay.
 */
public class World3 extends BaseGameActivity implements Scene.IOnSceneTouchListener {
	// Sounds & Music
	private Music mMusic = null;
	/**
	 * Indexed by load order in onLoadResources: 0 throw, 1 explosion, 2–4 screams, 5 button press,
	 * 6 star, 7 win, 8 lose, 9 aim, 10–12 impacts, 13 grenade hit. It is null when any load
	 * failed, which is why every play() is guarded.
	 */
	private Sound mSounds[];
	
	// HUD
	final HUD mHUD = new HUD();
    /**
     * The view is 480×320 (through G.getX/G.getY) while the level is 960 wide; handleGame pans its
     * center between x 240 and 720.
     */
    private Camera mCamera;
    /**
     * Full-screen overlay added hidden to the HUD; endGame makes it visible behind the result
     * text.
     */
    private Sprite mBlackSp;
    /**
     * fondo_3.png stretched across the whole 960-unit level, which is two camera views side by
     * side.
     */
    private Sprite mBackgroundSp;
    /**
     * walls, mWallSp, hWidths and hHeights are parallel arrays indexed by the idBody given to
     * createDynamic. Each tick the half sizes turn a body's center back into its sprite's top-left
     * corner.
     */
    private Sprite[] mWallSp;
    /**
     * Parallel to soldiers; the tile shown cycles with fourFrameTile or nineFrameTile as
     * nineFrameSoldier says.
     */
    private TiledSprite[] mSoldierSp;
    /**
     * Death animation per soldier, parked at x -1000 until killSoldier places it. killSoldier
     * reads an x below 0 as "not yet killed".
     */
    private TiledSprite[] mExploSoldSp;
    private float[] hWidths;
    private float[] hHeights;
    /**
     * Cannon carriage drawn at a fixed spot; no physics body is made for it.
     */
    private Sprite mCarriageSp;
    /**
     * Barrel rotated to the aim angle. Tiles 1–3 flash during the first camera ticks after a
     * throw, and tile 0 returns at the end of the pan.
     */
    private TiledSprite mEarSp;
    /**
     * Follows the grenade body while the fuse counts down and is reset off-screen when the grenade
     * blows up.
     */
    private Sprite mGrenadeSp;
    /**
     * 14-tile blast animation (7×2), placed at the grenade when toExplode reaches 0.
     */
    private TiledSprite mExplosionSp;
    /**
     * Three icons for the throws left. Each throw resets one of them, starting from index 2, back
     * to its off-screen construction spot.
     */
    private Sprite[] mShootSp;
    /**
     * Shows "Level  4_n", where n is G.level - 14.
     */
    private Text mLevel;
    /**
     * Frame of the power meter; mBarSp is the fill whose width tracks power.
     */
    private Sprite mBarProSp;
    private Sprite mBarSp;
    /**
     * Pause toggle: tile 1 while paused, tile 0 while running.
     */
    private TiledSprite mPauseSp;
    private Sprite mResetSp;
    private Sprite mMenuSp;
    /**
     * Continue button, kept at x -1000 until a successful endGame moves it on screen.
     */
    private Sprite mNextSp;
    /**
     * Stars shown by endGame: one always on success, plus one for each throw left, up to three.
     */
    private Sprite[] mStarSp;
    /**
     * SUCCEED and FAILED captions are parked at x -1000 until endGame centers one of them.
     */
    private Text mSucceed;
    private Text mFailed;
    
    // Texture sizes & TextureRegions
    private int textureSize1024;
	/**
	 * Sizes are in texture pixels. The mdpi branch uses the values the names give, and the hdpi
	 * branch doubles each one, e.g. textureSize64 becomes 128.
	 */
	private int textureSize512;
	private int textureSize256;
	private int textureSize128;
	private int textureSize64;
	private int textureSize32;
	private int textureSize16;
	/**
	 * One region per wall image ob0–ob14. createDynamic picks one by idSprite and clones it for
	 * each sprite.
	 */
	private TextureRegion[] mWallRg;
    /**
     * Index 0 is the 4-frame d0.png and index 1 the 9-frame d1.png, matching idSprite in
     * createSoldier.
     */
    private TiledTextureRegion[] mSoldierRg;
    /**
     * explo0–explo3 are four 9-tile death animations. createSoldier picks one at random per
     * soldier and stores its index in toGone.
     */
    private TiledTextureRegion[] mExploSoldRg;
	
	// Physics World
	private Vector2 scratchPos = new Vector2(0f, 5f);
	/**
	 * Three reusable vertices for the triangles built in createWorld and createDynamic.
	 */
	private Vector2[] vxTri = {new Vector2(), new Vector2(), new Vector2()};
	private Scene mScene;
	/**
	 * The second constructor argument lets resting bodies sleep.
	 */
	private final World mWorld = new World(scratchPos, true);
	/**
	 * Degrees per radian, used to turn Box2D angles into sprite rotations.
	 */
	private final float toDeg = 57.29578f;
	/**
	 * poly, circle, bodyDef and fixt are shared scratch objects. Each create method overwrites
	 * only some of their fields, so settings such as fixt.density or fixt.restitution carry over
	 * into every later body.
	 */
	private final PolygonShape poly = new PolygonShape();
	private final CircleShape circle = new CircleShape();
	private final BodyDef bodyDef = new BodyDef();
	private final FixtureDef fixt = new FixtureDef();
	/**
	 * Soldiers still alive. createWorld sets it per level and killSoldier decrements it; endGame
	 * treats 0 as success.
	 */
	private byte goal;
	/**
	 * Per soldier: the death-animation variant 0–3 until the soldier is killed, then 8, then
	 * counted down to 0 as the frames play. A variant never reaches 8, so 8 always means "just
	 * killed".
	 */
	private byte[] toGone;
	/**
	 * True for soldiers drawn from the 9-frame d1.png.
	 */
	private boolean[] nineFrameSoldier;
	/**
	 * Throws left. The number still left at success decides the stars and the stored grade.
	 */
	private byte shoots = 3;
	/**
	 * Reused holder for a dying soldier's position in killSoldier.
	 */
	private final Vector2 killPos = new Vector2();
	/**
	 * The single grenade body, user data 88. It stays inactive between throws and is reused for
	 * each throw and for the second hop after the first blast.
	 */
	private Body grenade;
	/**
	 * Dynamic obstacles whose user data is their image index 0–14; the contact listener recognises
	 * them by an id below 15.
	 */
	private Body[] walls;
	/**
	 * User data is idBody + 99, so any id above 98 maps back to an index.
	 */
	private Body[] soldiers;
	/**
	 * Eight blast bodies with user data 77. During an explosion they are placed at the grenade and
	 * pushed outward in eight directions to shove nearby bodies.
	 */
	private Body[] auxs;
	/**
	 * Runs inside mWorld.step, so killSoldier and the impact sounds fire in the middle of
	 * handleGame's stepping. The casts rely on every body built here having Integer user data: -1
	 * static, 0–14 wall, 77 blast, 88 grenade, 99 and up soldier.
	 */
	private ContactListener mContacts = new ContactListener() {
		@Override
		public void beginContact(Contact c) {
			lowId = (Integer) c.getFixtureA().getBody().getUserData();
			highId = (Integer) c.getFixtureB().getBody().getUserData();
			
			// Orders the pair so that lowId <= highId, and the checks below need only one
			// ordering. For example, a static (-1) touching wall 7 gives lowId -1 and highId 7,
			// whichever fixture is A.
			if(lowId > highId) { swapId = highId; highId = lowId; lowId = swapId; }

			// toSound is a cooldown in ticks: at most one impact sound plays until it counts back
			// down to 0.
			if(toSound == 0) {
				// Static ground against a wall piece. getRandom(9.6, 12.4) rounds to 10, 11 or 12,
				// one of the three impact sounds, followed by 20 ticks of silence.
				if(lowId == -1 && highId < 15) { 
					toSound = 20;
					if(mSounds != null) mSounds[getRandom(9.6, 12.4)].play();
				}
				// The grenade against anything with a lower id (ground, walls, blast bodies). A
				// grenade–soldier pair has a highId of 99 or more, so it plays no grenade sound.
				if(highId == 88) {
					toSound = 10;
					if(mSounds != null) mSounds[13].play();
				}
			}
			// In a soldier–soldier contact both soldiers can die from it. killSoldier decides by
			// speed.
			if(highId > 98) killSoldier(highId - 99);
			if(lowId > 98) killSoldier(lowId - 99);
		}
		@Override public void endContact(Contact contact) {}
		@Override public void preSolve(Contact contact, Manifold oldManifold) {}
		@Override public void postSolve(Contact contact, ContactImpulse impulse) {}
	};

	/**
	 * Scratch ids for beginContact, kept as fields.
	 */
	private int lowId;
	private int highId;
	private int swapId;
	/**
	 * Tick divider: animation frames advance on the tick where it wraps from 4 back to 0.
	 */
	private byte toASoldier = 0;
	private byte fourFrameTile = 0;
	private byte nineFrameTile = 0;
	/**
	 * Starts at 30 ticks, so contacts during the first second of stepping, while bodies settle,
	 * stay silent.
	 */
	private byte toSound = 30;
	/**
	 * Ticks left until endGame, where 0 means no end is scheduled. It is set to 180 after the last
	 * throw and to 80 when the last soldier dies.
	 */
	private short toEnd = 0;
	/**
	 * Launch speed taken from the meter: 0 to 122 in steps of 2.
	 */
	private short power = 0;
	/**
	 * Repeats every 1/30 s. It is registered only after the 3 s start delay and is unregistered by
	 * pause and by endGame, which freezes everything it drives.
	 */
	private final TimerHandler handleGame = new TimerHandler(0.033333335f, true, new ITimerCallback() {
		@Override
		public void onTimePassed(final TimerHandler pTimerHandler) {
			byte i;

			// Eight steps of 1/30 s per tick, so the world advances 8/30 s in each real 1/30 s.
			// Contacts from all eight steps reach beginContact before the sprites below are
			// updated.
			for(i = 0; i < 8; ++i) mWorld.step(0.033333335f, 8, 3);
			if(toSound > 0) --toSound;
			// Decrementing before testing makes endGame fire only on the tick where toEnd goes
			// from 1 to 0.
			if(toEnd > 0 && --toEnd == 0) endGame();
			// The meter runs only while the camera sits at the cannon (center 240). For example,
			// 120 → 122 → 124 wraps to 0, so power takes the even values 0–122. The hdpi texture
			// region is twice as wide, hence power * 2.
			if(cameraCenter == 240) {
				power += 2;
				if(power > 122) power = 0;
				mBarSp.getTextureRegion().setWidth(G.hdpi ? power * 2 : power);
				mBarSp.setWidth(G.getX(power));
			}
			// A throw flagged by onSceneTouchEvent is carried out here on the next tick.
			if(throwin) {
				System.gc();
				float cosAngle = (float) Math.cos(angle);
				float sinAngle = (float) Math.sin(angle);

				mGrenadeSp.reset();
				// Places the grenade 44 units along the barrel from the pivot (104, 260), at a
				// random starting angle of up to 6 rad. For example, angle -0.785 puts it near
				// (135, 229).
				grenade.setTransform(104f + 44f * cosAngle, 260f + 44f * sinAngle, 6f * (float)Math.random());
				// Velocity is power along the barrel, so power 100 at angle 0 gives (100, 0).
				grenade.setLinearVelocity(power * cosAngle, power * sinAngle);
				// Pans right toward the targets and starts a 90-tick (3 s) fuse.
				cameraWay = 2;
				toExplode = 90;
				// The icons vanish right to left: 3→2 hides index 2, 2→1 hides index 1, and 1→0
				// hides index 0 and schedules the end 180 ticks later unless an end is already
				// pending.
				if((--shoots) == 2) mShootSp[2].reset(); else
				if(shoots == 1) mShootSp[1].reset(); else
				if(shoots == 0) {
					mShootSp[0].reset();
					if(toEnd == 0) toEnd = 180;
				}
				if(mSounds != null) mSounds[0].play();
				grenade.setActive(true);
				throwin = false;
				// numExplo counts the blasts of this throw: the first relaunches the grenade
				// through hasPower, and the second ends the throw.
				numExplo = 0;
			}
			// Only active walls that are moving get their sprites updated. A wall carried past x
			// 1100, beyond the 960-wide level, is deactivated and its sprite stays where it was
			// last drawn.
			for(i = 0; i < walls.length; ++i)
                if(walls[i].isActive() && (walls[i].getLinearVelocity().len() > 0.01f || Math.abs(walls[i].getAngularVelocity()) > 0.001f)) {
    
                    // scratchPos only supplied the gravity when mWorld was built. From here on it
                    // refers to body positions.
                    scratchPos = walls[i].getPosition();
                    // Sprite top-left is the body center minus the half size. For example, a wall
                    // with half size 16×16 at (620, 131) is drawn from (604, 115).
                    mWallSp[i].setPosition(G.getX(scratchPos.x - hWidths[i]), G.getY(scratchPos.y - hHeights[i]));
                    mWallSp[i].setRotation(walls[i].getAngle() * toDeg);
                    if(scratchPos.x > 1100) walls[i].setActive(false);
                }
			// Animations advance every 4 ticks. fourFrameTile cycles the 4 frames of d0.png and
			// nineFrameTile the 9 frames of d1.png.
			if(++toASoldier == 4) {
				toASoldier = 0;
				if(++fourFrameTile == 4) fourFrameTile = 0;
				if(++nineFrameTile == 9) nineFrameTile = 0;
			}
			// For each soldier: the sprite follows the body while the soldier is alive, the
			// soldier is retired once killSoldier has marked it, and on frame ticks either its
			// walk animation or its death animation advances.
			for(i = 0; i < soldiers.length; ++i) {
                if(soldiers[i].isActive()) {
                	if(soldiers[i].getLinearVelocity().len() > 0.01f || Math.abs(soldiers[i].getAngularVelocity()) > 0.001f) {
                        scratchPos = soldiers[i].getPosition();
    	                mSoldierSp[i].setPosition(G.getX(scratchPos.x - 17f), G.getY(scratchPos.y - 22f));
    	                mSoldierSp[i].setRotation(soldiers[i].getAngle() * toDeg);
                	}
                	// Only killSoldier sets 8. The body is switched off and the sprite moved
                	// off-screen, leaving mExploSoldSp in its place.
                	if(toGone[i] == 8) {
                		soldiers[i].setActive(false);
                		mSoldierSp[i].setPosition(-1000f, 0f);
                	}
                }
                if(toASoldier == 0) {
                	if(soldiers[i].isActive()) {
	                	if(nineFrameSoldier[i]) mSoldierSp[i].setCurrentTileIndex(nineFrameTile); else mSoldierSp[i].setCurrentTileIndex(fourFrameTile);
                	} else {
                		// Death animation: toGone 8 down to 1 shows tiles 1–8 (9 - toGone), one
                		// every 4 ticks, and at 0 the sprite goes back off-screen. Tile 0 shows
                		// from the kill until this first runs.
                		if(toGone[i] > 0) {
	                		mExploSoldSp[i].setCurrentTileIndex(9 - toGone[i]);
	                		if(--toGone[i] == 0) mExploSoldSp[i].reset();
                		}
                	}
                }
			}
			// Second hop, one tick after the first blast ends. The grenade is relaunched from
			// where it stopped with (±30, -30) and a matching spin, keeping the sign of its last
			// horizontal velocity (rightward if that was 0), and gets a new 90-tick fuse.
			if(hasPower) {
				float sign = Math.signum(grenade.getLinearVelocity().x);
				if(sign == 0f) sign = 1f;
				
				grenade.setLinearVelocity(sign * 30f, -30f);
				grenade.setAngularVelocity(sign * 2.5f);
				grenade.setActive(true);
				toExplode = 90;
				if(mSounds != null) mSounds[6].play();
				// With no throws left, the end timer restarts at 180 so the second blast can play
				// out.
				if(shoots == 0) toEnd = 180;
				hasPower = false;
			}
			// Phases of toExplode: above 0 the fuse runs and the sprite follows the body; at 0 the
			// grenade blasts; -1 to -15 play the blast frames. -15 is also the initial value, so
			// nothing runs between throws.
			if(toExplode > -15) {
				if(--toExplode > 0) {
					scratchPos = grenade.getPosition();
					mGrenadeSp.setPosition(G.getX(scratchPos.x - 8f), G.getY(scratchPos.y - 8f));
					mGrenadeSp.setRotation(grenade.getAngle() * toDeg);
				} else if(toExplode == 0) {
					scratchPos = grenade.getPosition();
					mGrenadeSp.reset();
					mExplosionSp.setCurrentTileIndex(0);
					mExplosionSp.setPosition(G.getX(scratchPos.x - 29f), G.getY(scratchPos.y - 26f));
					for(i = 0; i < 8; ++i) {
						auxs[i].setTransform(scratchPos, 0f);
						auxs[i].setActive(true);
					}
					auxs[0].applyForceToCenter(15000f, -15000f, true);
					auxs[1].applyForceToCenter(-15000f, -15000f, true);
					auxs[2].applyForceToCenter(15000f, 15000f, true);
					auxs[3].applyForceToCenter(-15000f, 15000f, true);
					auxs[4].applyForceToCenter(15000f, 0f, true);
					auxs[5].applyForceToCenter(-15000f, 0f, true);
					auxs[6].applyForceToCenter(0f, 15000f, true);
					auxs[7].applyForceToCenter(0f, -15000f, true);
					grenade.setActive(false);
					if(mSounds != null) mSounds[1].play();
				} else {
					// Shows frames 1–13, with -14 and -15 both holding tile 13, because the sheet
					// has 14 tiles.
					mExplosionSp.setCurrentTileIndex(Math.min(-toExplode, 13));
					// End of a blast. The first one sets hasPower for the second hop and the
					// second leaves the grenade off; in both cases forces are cleared and the
					// blast bodies switched off.
					if(toExplode == -15) {
						if((++numExplo) == 1) hasPower = true;
						else grenade.setActive(false);
						mExplosionSp.reset();
						mWorld.clearForces();
						for(i = 0; i < 8; ++i) auxs[i].setActive(false);
					}
				}
			} 
			// cameraWay 1 pans left to 240 (the aiming view) and 2 pans right to 720 (the target
			// view), 8 units a tick. That is 480/8 = 60 ticks, or 2 s, either way.
			if(cameraWay > 0){
				if(cameraWay == 1) {
					if((cameraCenter -= 8) < 240) {
						cameraCenter = 240;
						cameraWay = 0;
					}
					mCamera.setCenter(G.getX(cameraCenter), G.getY(160f));
				} else {
	    			// The barrel's tile steps 1, 2, 3 on the ticks after the camera leaves 240
	    			// (centers 248, 256, 264) and goes back to 0 on arrival at 720.
	    			if(cameraCenter == 248) mEarSp.setCurrentTileIndex(1); else
		    		if(cameraCenter == 256) mEarSp.setCurrentTileIndex(2); else
		    		if(cameraCenter == 264) mEarSp.setCurrentTileIndex(3);
					if((cameraCenter += 8) > 720) {
						cameraCenter = 720;
						cameraWay = 0;
				    	mEarSp.setCurrentTileIndex(0);
					}
					mCamera.setCenter(G.getX(cameraCenter), G.getY(160f));
				}
			}
		}
	});
	/**
	 * Starts at 1 with cameraCenter 720, so a level opens on the targets and pans back to the
	 * cannon once handleGame starts.
	 */
	private byte cameraWay = 1;
	private byte toExplode = -15;
	private byte numExplo = 0;
	private short cameraCenter = 720;
	/**
	 * While true, handleGame is unregistered and scene touches are ignored.
	 */
	private boolean pause = false;
	/**
	 * Set at the end of the first blast and used up by handleGame on the next tick.
	 */
	private boolean hasPower = false;
	/**
	 * Set on finger release at the cannon view and cleared by handleGame once the throw is
	 * launched.
	 */
	private boolean throwin = false;
	/**
	 * Aim in radians, kept between -1.3 and 0 by onSceneTouchEvent.
	 */
	private float angle = 0f;
	/**
	 * The last angle that played the aim sound and rotated the barrel.
	 */
	private float angleBef = 0f;
	
	
	
	//----------------------------------START OPERATION---------------------------------------------------
	
	
	
	@Override public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); overridePendingTransition(0,0); System.gc(); }
	@Override public void onLoadComplete() {}
	
	/**
	 * Builds a landscape engine with music and sound, whose camera and resolution policy share the
	 * 480×320 size passed through G.getX/G.getY. The window is kept on while this activity shows.
	 */
	@Override public Engine onLoadEngine() {
		
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.mCamera = new Camera(0, 0, G.getX(480f), G.getY(320f));
		return new Engine(new EngineOptions(true, ScreenOrientation.LANDSCAPE, new RatioResolutionPolicy(G.getX(480f), G.getY(320f)), mCamera).setNeedsMusic(true).setNeedsSound(true));
	}

	@Override
	public void onLoadResources() {
    	// Two-layer scene. Every level entity goes on layer 0, while buttons and text go to the
    	// HUD in onLoadScene.
    	this.mScene = new Scene(2);
    	
    	//-----------------------------------------------------
    	//Cambio de Texturas según Densidad de Píxeles
    	//-----------------------------------------------------
    	if(G.hdpi) {
    		// Both branches set the asset folder before any createFromAsset call, so every image
    		// below is read from it.
    		TextureRegionFactory.setAssetBasePath("hdpi/");
    		textureSize1024 = 2048; textureSize512 = 1024; this.textureSize256 = 512; textureSize128 = 256; textureSize64 = 128; textureSize32 = 64; textureSize16 = 32;
    	} else {
    		TextureRegionFactory.setAssetBasePath("mdpi/");
    		textureSize1024 = 1024; textureSize512 = 512; this.textureSize256 = 256; textureSize128 = 128; textureSize64 = 64; textureSize32 = 32; textureSize16 = 16;
    	}
    	//-----------------------------------------------------
    	//----------------------------------------------------
    	//TODOS LOS NIVELES COMPARTEN EL MISMO FONDO
    	//----------------------------------------------------
        final Texture mBackgroundTx = new Texture(textureSize1024, textureSize512, TextureOptions.NEAREST);
        final TextureRegion mBackgroundRg = TextureRegionFactory.createFromAsset(mBackgroundTx, this, "fondo_3.png", 0, 0);
        // Turns on GL dithering whenever this sprite sets up drawing; it is the first entity added
        // to layer 0.
        this.mBackgroundSp = new Sprite(0, 0, G.getX(960f), G.getY(320f), mBackgroundRg) {
			@Override
			protected void onInitDraw(final GL10 pGL) {
				super.onInitDraw(pGL);
				GLHelper.enableDither(pGL);
			}
        };
        mScene.getLayer(0).addEntity(this.mBackgroundSp);
    	mEngine.getTextureManager().loadTexture(mBackgroundTx);
    	//-----------------------------------------------------
    	//-----------------------------------------------------
    	//ADITAMENTOS DEORACIÓN Y ESTRUCTURA DE LOS NIVELES 
    	//-----------------------------------------------------
    	switch(G.level) {
    	// Static decoration for each level, placed to cover the static bodies createWorld builds
    	// for the same level. For example, level 15's muro15 sprite at (562, 147), 256×128, spans
    	// both boxes centered at (594, 211) and (690, 179). Level 19 has no decoration.
    	case 15:
        	final Texture mFloorTx = new Texture(textureSize32, textureSize256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        	final TextureRegion mFloorRg = TextureRegionFactory.createFromAsset(mFloorTx, this, "muro14.png", 0, 0);
        	mScene.getLayer(0).addEntity(new Sprite(G.getX(904f), G.getY(75f), G.getX(32f), G.getY(200f), mFloorRg));
    		
    		final Texture mFloor2Tx = new Texture(textureSize256, textureSize128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        	final TextureRegion mFloor2Rg = TextureRegionFactory.createFromAsset(mFloor2Tx, this, "muro15.png", 0, 0);
        	mScene.getLayer(0).addEntity(new Sprite(G.getX(562f), G.getY(147f), G.getX(256f), G.getY(128f), mFloor2Rg));

	    	mEngine.getTextureManager().loadTextures(mFloorTx, mFloor2Tx);
    		break;
    	case 16:
        	final Texture mFloorTx5 = new Texture(textureSize64, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        	final TextureRegion mFloorRg5 = TextureRegionFactory.createFromAsset(mFloorTx5, this, "muro11.png", 0, 0);
        	// One texture with a separately cloned region for each sprite.
        	mScene.getLayer(0).addEntity(new Sprite(G.getX(538f), G.getY(75f), G.getX(64f), G.getY(64f), mFloorRg5.clone()));
    		mScene.getLayer(0).addEntity(new Sprite(G.getX(838f), G.getY(75f), G.getX(64f), G.getY(64f), mFloorRg5.clone()));

    		mEngine.getTextureManager().loadTexture(mFloorTx5);
    		break;
		case 17:
	    	final Texture mFloorTx3 = new Texture(textureSize64, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	    	final TextureRegion mFloorRg3 = TextureRegionFactory.createFromAsset(mFloorTx3, this, "muro11.png", 0, 0);
	    	mScene.getLayer(0).addEntity(new Sprite(G.getX(524f), G.getY(211f), G.getX(64f), G.getY(64f), mFloorRg3.clone()));
    		mScene.getLayer(0).addEntity(new Sprite(G.getX(524f), G.getY(129f), G.getX(64f), G.getY(64f), mFloorRg3.clone()));
    		mScene.getLayer(0).addEntity(new Sprite(G.getX(524f), G.getY( 47f), G.getX(64f), G.getY(64f), mFloorRg3.clone()));

        	final Texture mFloor3Tx = new Texture(textureSize64, textureSize256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        	final TextureRegion mFloor3Rg = TextureRegionFactory.createFromAsset(mFloor3Tx, this, "muro17.png", 0, 0);
        	mScene.getLayer(0).addEntity(new Sprite(G.getX(768f), G.getY(75f), G.getX(64f), G.getY(200f), mFloor3Rg));

	    	mEngine.getTextureManager().loadTextures(mFloorTx3, mFloor3Tx);
    	
			break;
		case 18:
	    	final Texture mFloorTx2 = new Texture(textureSize64, textureSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	    	final TextureRegion mFloorRg2 = TextureRegionFactory.createFromAsset(mFloorTx2, this, "muro12.png", 0, 0);
	    	// All four sprites share this one flipped region. Each is 76×40, the bounding box of
	    	// one of level 18's triangles; for example, (582, 150) frames the triangle centered at
	    	// (620, 170).
	    	mFloorRg2.setFlippedVertical(true);
	   		mScene.getLayer(0).addEntity(new Sprite(G.getX(582f), G.getY(150f), G.getX(76f), G.getY(40f), mFloorRg2));
    		mScene.getLayer(0).addEntity(new Sprite(G.getX(482f), G.getY(210f), G.getX(76f), G.getY(40f), mFloorRg2));
    		mScene.getLayer(0).addEntity(new Sprite(G.getX(782f), G.getY(150f), G.getX(76f), G.getY(40f), mFloorRg2));
    		mScene.getLayer(0).addEntity(new Sprite(G.getX(882f), G.getY(210f), G.getX(76f), G.getY(40f), mFloorRg2));
    		
    		mEngine.getTextureManager().loadTextures(mFloorTx2);
			break;
		default:
    	}
    	//-----------------------------------------------------
    	//TEXTURE
    	//-----------------------------------------------------
        
        this.mWallRg = new TextureRegion[15]; final Texture[] mWallTx = new Texture[15];
        // Three groups of five, so ob0–ob4, ob5–ob9 and ob10–ob14 repeat the same texture sizes by
        // position. This matches createDynamic, which builds circles for ids 2, 7, 12 and
        // triangles for ids 4, 9, 14.
        for(byte i = 0; i < 15; i+=5) {
        	mWallTx[i] = new Texture(textureSize32, textureSize16, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        	mWallRg[i] = TextureRegionFactory.createFromAsset(mWallTx[i], this, "ob" + i + ".png", 0, 0);
        	
        	mWallTx[i+1] = new Texture(textureSize32, textureSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        	mWallRg[i+1] = TextureRegionFactory.createFromAsset(mWallTx[i+1], this, "ob" + (i + 1) + ".png", 0, 0);
        	
        	mWallTx[i+2] = new Texture(textureSize32, textureSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        	mWallRg[i+2] = TextureRegionFactory.createFromAsset(mWallTx[i+2], this, "ob" + (i + 2) + ".png", 0, 0);
        	
        	mWallTx[i+3] = new Texture(textureSize16, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        	mWallRg[i+3] = TextureRegionFactory.createFromAsset(mWallTx[i+3], this, "ob" + (i + 3) + ".png", 0, 0);
        	
        	mWallTx[i+4] = new Texture(textureSize64, textureSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        	mWallRg[i+4] = TextureRegionFactory.createFromAsset(mWallTx[i+4], this, "ob" + (i + 4) + ".png", 0, 0);
        }
    	mEngine.getTextureManager().loadTextures(mWallTx);
    	final Texture[] mSoldierTx = new Texture[2];
    	this.mSoldierRg = new TiledTextureRegion[2];

    	mSoldierTx[0] = new Texture(textureSize256, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    	// d0.png has 4×1 frames and d1.png has 3×3, matching the fourFrameTile (0–3) and
    	// nineFrameTile (0–8) cycles.
    	mSoldierRg[0] = TextureRegionFactory.createTiledFromAsset(mSoldierTx[0], this, "d0.png", 0, 0, 4, 1);

    	mSoldierTx[1] = new Texture(textureSize128, textureSize256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    	mSoldierRg[1] = TextureRegionFactory.createTiledFromAsset(mSoldierTx[1], this, "d1.png", 0, 0, 3, 3);
    	
    	mEngine.getTextureManager().loadTextures(mSoldierTx);
    	
    	final Texture mCarriageTx = new Texture(textureSize128, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    	final TextureRegion mCarriageRg = TextureRegionFactory.createFromAsset(mCarriageTx, this, "cuerpo.png", 0, 0);
    	mCarriageSp = new Sprite(G.getX(60f), G.getY(235f), G.getX(70f), G.getY(40f), mCarriageRg);
        mScene.getLayer(0).addEntity(mCarriageSp);
    	mEngine.getTextureManager().loadTexture(mCarriageTx);
    	final Texture mEarTx = new Texture(textureSize128, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    	final TiledTextureRegion mEarRg = TextureRegionFactory.createTiledFromAsset(mEarTx, this, "canon.png", 0, 0, 2, 2);
    	// Rotation center (0, 10) puts the barrel's pivot at (104, 260). onSceneTouchEvent
    	// measures the aim from that point and throws start there.
    	mEarSp = new TiledSprite(G.getX(104f), G.getY(250f), G.getX(48f), G.getY(20f), mEarRg);
    	mEarSp.setRotationCenter(0, G.getY(10f));
        mScene.getLayer(0).addEntity(mEarSp);
    	mEngine.getTextureManager().loadTexture(mEarTx);
    	
    	final Texture mGrenadeTx = new Texture(textureSize32, textureSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    	final TextureRegion mGrenadeRg = TextureRegionFactory.createFromAsset(mGrenadeTx, this, "granada.png", 0, 0);
    	// mGrenadeRg is also cloned for the shot icons further down, and the grenade texture is
    	// loaded after those.
    	mGrenadeSp = new Sprite(-1000f, 0f, G.getX(16f), G.getY(16f), mGrenadeRg.clone());
    	mGrenadeSp.setScaleCenter(G.getX(8f), G.getY(8f));
        mScene.getLayer(0).addEntity(mGrenadeSp);
    	final Texture mExplosionTx = new Texture(textureSize512, textureSize128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    	// 7 columns by 2 rows gives the 14 tiles that handleGame indexes 0–13.
    	final TiledTextureRegion mExplosionRg = TextureRegionFactory.createTiledFromAsset(mExplosionTx, this, "explosion.png", 0, 0, 7, 2);
        mExplosionSp = new TiledSprite(-1000f, 0f, G.getX(58f), G.getY(52f), mExplosionRg);
        mScene.getLayer(0).addEntity(mExplosionSp);
    	mEngine.getTextureManager().loadTexture(mExplosionTx);
    	
    	final Texture[] mExploSoldTx = new Texture[4];
    	this.mExploSoldRg = new TiledTextureRegion[4];

    	// explo0 uses a smaller texture; the other three share the 256×256 size.
    	mExploSoldTx[0] = new Texture(textureSize128, textureSize256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    	mExploSoldRg[0] = TextureRegionFactory.createTiledFromAsset(mExploSoldTx[0], this, "explo0.png", 0, 0, 3, 3);
    	for(byte i = 1; i < 4; ++i) {
        	mExploSoldTx[i] = new Texture(textureSize256, textureSize256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        	mExploSoldRg[i] = TextureRegionFactory.createTiledFromAsset(mExploSoldTx[i], this, "explo"+ i +".png", 0, 0, 3, 3);
    	}
    	mEngine.getTextureManager().loadTextures(mExploSoldTx);
    	
    	final Texture mBlackTx = new Texture(textureSize16, textureSize16, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    	final TextureRegion mBlackRg = TextureRegionFactory.createFromAsset(mBlackTx, this, "black.png", 0, 0);
        // black.png stretched over the whole 480×320 view.
        mBlackSp = new Sprite(0, 0, G.getX(480f), G.getY(320f), mBlackRg);

    	mEngine.getTextureManager().loadTexture(mBlackTx);

    	final Texture mBarProTx = new Texture(textureSize256, textureSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    	final TextureRegion mBarProRg = TextureRegionFactory.createFromAsset(mBarProTx, this, "barra_progreso.png", 0, 0);
        this.mBarProSp = new Sprite(G.getX(40f), G.getY(290f), G.getX(128f), G.getY(16f), mBarProRg);
    	mEngine.getTextureManager().loadTexture(mBarProTx);

    	final Texture mBarTx = new Texture(textureSize256, textureSize16, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    	final TextureRegion mBarRg = TextureRegionFactory.createFromAsset(mBarTx, this, "barra.png", 0, 0);
        // The fill starts 3 units inside the frame. handleGame changes both the region width and
        // the sprite width, so the fill shows a cropped image rather than a stretched one.
        this.mBarSp = new Sprite(G.getX(43f), G.getY(293f), G.getX(122f), G.getY(10f), mBarRg);
    	mEngine.getTextureManager().loadTexture(mBarTx);
    	
    	final Texture mPauseTx = new Texture(textureSize128, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    	final TiledTextureRegion mPauseRg = TextureRegionFactory.createTiledFromAsset(mPauseTx, this, "pause.png", 0, 0, 2, 1);
    	// Pausing unregisters handleGame, which freezes physics, fuse, camera pan and animations
    	// together.
    	mPauseSp = new TiledSprite(G.getX(420f), G.getY(278f), G.getX(40f), G.getY(40f), mPauseRg) {
            @Override
            public boolean onAreaTouched( final TouchEvent event, final float pTouchAreaLocalX, final float pTouchAreaLocalY ) {
            	super.onAreaTouched(event, pTouchAreaLocalX, pTouchAreaLocalY);
            	if(event.getAction() == TouchEvent.ACTION_DOWN) {
            		pause = !pause;
            		if(pause) {
            			mEngine.unregisterUpdateHandler(handleGame);
            			mPauseSp.setCurrentTileIndex(1);
            		} else {
            			mEngine.registerUpdateHandler(handleGame);
            			mPauseSp.setCurrentTileIndex(0);
            		}
            		if(mSounds != null) mSounds[5].play();
            	}
            	// Returns true for every action so the touch is consumed, but only ACTION_DOWN
            	// does anything.
            	return true;
        	}
    	};
    	mEngine.getTextureManager().loadTexture(mPauseTx);

    	final Texture mResetTx = new Texture(textureSize64, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    	final TextureRegion mResetRg = TextureRegionFactory.createFromAsset(mResetTx, this, "reset.png", 0, 0);
    	mResetSp = new Sprite(G.getX(360f), G.getY(278f), G.getX(40f), G.getY(40f), mResetRg) {
            @Override
            public boolean onAreaTouched( final TouchEvent event, final float pTouchAreaLocalX, final float pTouchAreaLocalY ) {
            	super.onAreaTouched(event, pTouchAreaLocalX, pTouchAreaLocalY);
            	// The isFinishing check stops a second tap from launching another activity while
            	// this one is closing.
            	if(event.getAction() == TouchEvent.ACTION_DOWN && !isFinishing()) {
            		if(mSounds != null) mSounds[5].play();
            		mResetSp.setAlpha(0.5f);
            		// Restart opens a fresh World3 with the same G.level and closes this one, and
            		// the new activity rebuilds all level state.
            		startActivity(new Intent(World3.this, World3.class));
            		finish();
            	}
            	return true;
        	}
    	};
    	// Standard alpha blending, so the 0.5 alpha set on tap appears as a fade.
    	mResetSp.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    	mEngine.getTextureManager().loadTexture(mResetTx);
    	
    	final Texture mMenuTx = new Texture(textureSize64, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    	final TextureRegion mMenuRg = TextureRegionFactory.createFromAsset(mMenuTx, this, "men.png", 0, 0);
    	mMenuSp = new Sprite(G.getX(300f), G.getY(278f), G.getX(40f), G.getY(40f), mMenuRg) {
            @Override
            public boolean onAreaTouched( final TouchEvent event, final float pTouchAreaLocalX, final float pTouchAreaLocalY ) {
            	super.onAreaTouched(event, pTouchAreaLocalX, pTouchAreaLocalY);
            	if(event.getAction() == TouchEvent.ACTION_DOWN && !isFinishing()) {
            		if(mSounds != null) mSounds[5].play();
            		mMenuSp.setAlpha(0.5f);
            		startActivity(new Intent(World3.this, Menu.class));
            		finish();
            	}
            	return true;
        	}
    	};
    	mMenuSp.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    	mEngine.getTextureManager().loadTexture(mMenuTx);
    	
    	final Texture mNextTx = new Texture(textureSize64, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    	final TextureRegion mNextRg = TextureRegionFactory.createFromAsset(mNextTx, this, "cont.png", 0, 0);
    	mNextSp = new Sprite(-1000f, 0f, G.getX(60f), G.getY(60f), mNextRg) {
            @Override
            public boolean onAreaTouched( final TouchEvent event, final float pTouchAreaLocalX, final float pTouchAreaLocalY ) {
            	super.onAreaTouched(event, pTouchAreaLocalX, pTouchAreaLocalY);
            	if(event.getAction() == TouchEvent.ACTION_DOWN && !isFinishing()) {
            		if(mSounds != null) mSounds[5].play();
            		mNextSp.setAlpha(0.5f);
            		// Advances the level: 15–18 become 16–19 and reopen World3, while 19 becomes
            		// 20 and opens World4.
            		++G.level;
            		if(G.level < 20) startActivity(new Intent(World3.this, World3.class)); else startActivity(new Intent(World3.this, World4.class));
            		finish();
            	}
            	return true;
        	}
    	};
    	mNextSp.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    	mEngine.getTextureManager().loadTexture(mNextTx);
    	
    	final Texture mLevelTx = new Texture(textureSize256, textureSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final Font mFontLv = new Font(mLevelTx, Typeface.create(Typeface.createFromAsset(this.getAssets(), "fonts/stencil.ttf"), Typeface.BOLD), G.getY(20f), true, Color.rgb(220, 220, 220));
    	// For example, G.level 17 shows "Level  4_3".
    	mLevel = new Text(G.getX(10), G.getY(10), mFontLv, "Level  4_" + (G.level - 14));
		mEngine.getTextureManager().loadTextures(mLevelTx);
		mEngine.getFontManager().loadFont(mFontLv);
		
    	mShootSp = new Sprite[3];
    	// The icons are built at x -1000 and then moved to x 10, 26 and 42 at y 42. Calling
    	// reset() in handleGame and endGame later returns each one to where it was built.
    	for(byte i = 0; i < 3; ++i) {
    		mShootSp[i] = new Sprite(-1000f, 0f, G.getX(16f), G.getY(16f), mGrenadeRg.clone());
    		mShootSp[i].setPosition(G.getX(i * 16 + 10), G.getY(42f));
    	}
    	mEngine.getTextureManager().loadTexture(mGrenadeTx);
    	
		final Texture mSucceedTx = new Texture(textureSize256, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final Font mFontSd = new Font(mSucceedTx, Typeface.create(Typeface.createFromAsset(this.getAssets(), "fonts/stencil.ttf"), Typeface.BOLD), G.getY(50f), true, Color.WHITE);
		mSucceed = new Text(-1000f, 0f, mFontSd, "SUCCEED", HorizontalAlign.CENTER);
		mEngine.getTextureManager().loadTextures(mSucceedTx);
		mEngine.getFontManager().loadFont(mFontSd);
		
    	final Texture mStarTx = new Texture(textureSize64, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    	final TextureRegion mStarRg = TextureRegionFactory.createFromAsset(mStarTx, this, "star.png", 0, 0);
    	mStarSp = new Sprite[3];
    	for(byte i = 0; i < 3; ++i) mStarSp[i] = new Sprite(-1000f, 0f, G.getX(64f), G.getY(64f), mStarRg.clone());
    	mEngine.getTextureManager().loadTexture(mStarTx);
		
		final Texture mFailedTx = new Texture(textureSize256, textureSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final Font mFontFd = new Font(mFailedTx, Typeface.create(Typeface.createFromAsset(this.getAssets(), "fonts/stencil.ttf"), Typeface.BOLD), G.getY(50f), true, Color.WHITE);
		mFailed = new Text(-1000f, 0f, mFontFd, "FAILED", HorizontalAlign.CENTER);
		mEngine.getTextureManager().loadTextures(mFailedTx);
		mEngine.getFontManager().loadFont(mFontFd);
		
    	// An exception anywhere in this block drops all sounds by setting mSounds to null, and
    	// every play() site checks for that. Music that was already created is kept.
    	try {
    		// MUSIC & SOUNDS
    		this.mMusic = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "sounds/ocaso.ogg");
    		this.mMusic.setLooping(true);
    		// Music plays at a tenth of G.volume and sounds at the full G.volume.
    		this.mMusic.setVolume(G.volume*0.1f);
    		this.mMusic.play();
    		SoundFactory.setAssetBasePath("sounds/"); 
    		this.mSounds = new Sound[14];
    		this.mSounds[0] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "throw.ogg");
    		this.mSounds[1] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "explosion.ogg");
    		this.mSounds[2] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "scream0.ogg");
    		this.mSounds[3] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "scream1.ogg");
    		this.mSounds[4] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "scream2.ogg");
    		this.mSounds[5] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "correct.ogg");
    		this.mSounds[6] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "star.ogg");
    		this.mSounds[7] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "win.ogg");
    		this.mSounds[8] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "lose.ogg");
    		this.mSounds[9] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "angle.ogg");
    		this.mSounds[10] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "wood.ogg");
    		this.mSounds[11] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "plastic.ogg");
    		this.mSounds[12] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "concrete.ogg");
    		this.mSounds[13] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "granada.ogg");

    		for(byte i = 0; i < mSounds.length; i++) this.mSounds[i].setVolume(G.volume);

    	} catch(final Exception e) { mSounds = null; }
	}

	@Override
	public Scene onLoadScene() {
		
        // Bodies are built before the scene is shown, but the world is not stepped until
        // handleGame is registered 3 s later.
        this.createWorld();
        mEngine.setScene(mScene);

        final Handler handler = new Handler();
        // After a 3 s delay this attaches the HUD, registers the four buttons as touch areas,
        // starts handleGame, and then hooks up the contact listener and scene touches. Until then
        // the player sees the target side of the level and no input is taken.
        Runnable r=new Runnable() {
            @Override
            public void run() {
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
        		for(byte i = 0; i < 3; ++i) {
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
            	mScene.setOnSceneTouchListener(World3.this);
            	
            	System.gc();
        		// Removes any other pending posts of this same Runnable from the handler.
        		handler.removeCallbacks(this);
            }
        };
        handler.postDelayed(r, 3000);

        // Opens on the target side (center 720) to match the initial cameraCenter and cameraWay.
        mCamera.setCenter(G.getX(720f), G.getY(160f));
        return mScene;
	}
	
	
	
	//---------------------------------FUNCTIONS---------------------------------------------------------
	
	
	
    public void createWorld() {
    	// Ground is a box 1920 wide spanning x 0–1920, whose top edge is at y 275 (320 - 45).
    	createStatic(960f, 45f, 960f, 320f);
    	
    	//--------------------------------------------------------------

    	//AUXILIAR BODY 
    	circle.setRadius(6f);
      	// The grenade is parked at x -1000 and left inactive until the first throw.
      	bodyDef.position.x = -1000f;
      	bodyDef.position.y = 0f;
    	bodyDef.type = BodyType.DynamicBody;

    	grenade = mWorld.createBody(bodyDef);

    	fixt.shape = circle;
    	fixt.density = 0.0005f;
    	fixt.restitution = 0.1f;

    	grenade.createFixture(fixt);
    	grenade.setAngularDamping(0.4f);
    	grenade.setUserData(88);
    	grenade.setActive(false);
    	// Only the grenade keeps restitution 0.1; every body created after this line has
    	// restitution 0.
    	fixt.restitution = 0f;
    	auxs = new Body[8];
    	// Blast bodies start inactive at x -100 and are switched on only for the 15 ticks of a
    	// blast.
    	for(byte i = 0; i < 8; ++i) {
        	circle.setRadius(6f);
          	bodyDef.position.x = -100f;
          	bodyDef.position.y = 0f;
        	bodyDef.type = BodyType.DynamicBody;

        	auxs[i] = mWorld.createBody(bodyDef);

        	fixt.shape = circle;
        	fixt.density = 0.0005f;

        	auxs[i].createFixture(fixt);
        	auxs[i].setAngularDamping(0.4f);
        	auxs[i].setUserData(77);
        	auxs[i].setActive(false);
    	}
    	
    	// Each case sizes its arrays exactly before calling createDynamic and createSoldier, whose
    	// idBody indexes them, and goal sets the soldier count. Only levels 15–19 are built here,
    	// and handleGame reads walls and soldiers every tick.
    	switch(G.level) {
		case 15:
	    	//--------------------------------------------------------------
	    	createStatic( 16f, 100f, 920f, 175f);		//FIRST FLOOR
	    	createStatic( 32f,  64f, 594f, 211f);
	    	createStatic(128f,  32f, 690f, 179f);
	    	//--------------------------------------------------------------
	    	walls = new Body[2];
	    	mWallSp = new Sprite[2];
	    	hWidths = new float[2]; 
	    	hHeights = new float[2];
	    	// Id 12 is a circle, so these are two balls of radius 16. For example, the ball at
	    	// (620, 131) rests on the box centered at (690, 179), whose top is 147 = 131 + 16.
	    	createDynamic(16f, 16f, 620f, 131f, 12, 0);
	    	createDynamic(16f, 16f, 720f, 131f, 12, 1);
	    	//--------------------------------------------------------------
	    	goal = 3;
	    	//--------------------------------------------------------------
	    	soldiers = new Body[goal];
	    	mSoldierSp = new TiledSprite[goal];
	    	mExploSoldSp = new TiledSprite[goal];
	    	toGone = new byte[goal];
	    	nineFrameSoldier = new boolean[goal];
	    	//--------------------------------------------------------------
	    	createSoldier(660f, 255f, 0, 0);
	    	createSoldier(720f, 255f, 0, 1);
	    	createSoldier(920f,  55f, 1, 2);
	    	//--------------------------------------------------------------
		    break;
		case 16:
	    	//--------------------------------------------------------------
	    	createStatic( 32f,  32f, 570f, 107f);		//FIRST FLOOR
	    	createStatic( 32f,  32f, 870f, 107f);
	    	//--------------------------------------------------------------
	    	walls = new Body[9];
	    	mWallSp = new Sprite[9];
	    	hWidths = new float[9]; 
	    	hHeights = new float[9];
	    	createDynamic( 16f, 16f, 540f, 259f, 7, 0);
	    	createDynamic( 16f, 16f, 600f, 259f, 7, 1);
	    	// An ob0 plank (half size 50×8) lies across two ob7 balls. The balls' tops at 259 - 16
	    	// = 243 meet the plank's underside at 235 + 8, and the soldier at y 207 stands on the
	    	// plank's top at 227.
	    	createDynamic( 50f,  8f, 570f, 235f, 0, 2);	//ob0.png
	    	
	    	createDynamic( 16f, 16f, 690f, 259f, 7, 3);
	    	createDynamic( 16f, 16f, 750f, 259f, 7, 4);
	    	createDynamic( 50f,  8f, 720f, 235f, 0, 5);

	    	createDynamic( 16f, 16f, 840f, 259f, 7, 6);
	    	createDynamic( 16f, 16f, 900f, 259f, 7, 7);
	    	createDynamic( 50f,  8f, 870f, 235f, 0, 8);
	    	//--------------------------------------------------------------
	    	goal = 5;
	    	//--------------------------------------------------------------
	    	soldiers = new Body[goal];
	    	mSoldierSp = new TiledSprite[goal];
	    	mExploSoldSp = new TiledSprite[goal];
	    	toGone = new byte[goal];
	    	nineFrameSoldier = new boolean[goal];
	    	//--------------------------------------------------------------
	    	createSoldier(570f, 207f, 1, 0);
	    	createSoldier(720f, 207f, 0, 1);
	    	createSoldier(870f, 207f, 1, 2);
	    	createSoldier(570f,  55f, 0, 3);
	    	createSoldier(870f,  55f, 0, 4);
	    	//--------------------------------------------------------------
			break;
		case 17:
	    	//--------------------------------------------------------------
	    	createStatic( 32f,  32f, 556f, 243f);		//FIRST FLOOR
	    	createStatic( 32f,  32f, 556f, 161f);
	    	createStatic( 32f,  32f, 556f, 79f);
	    	
	    	// A static right triangle filling x 768–832 and y 75–275, with its vertical side on
	    	// the right. The muro17 sprite covers the same box.
	    	vxTri[0].set(32f, -100f);
	    	vxTri[1].set(32f,  100f);
	    	vxTri[2].set(-32f, 100f);
	    	poly.set(vxTri);
	    	
	      	bodyDef.position.x = 800f;
	      	bodyDef.position.y = 175f;
	    	bodyDef.type = BodyType.StaticBody;

	    	final Body s1 = mWorld.createBody(bodyDef);

	    	fixt.shape = poly;

	    	s1.createFixture(fixt);
	    	s1.setUserData(-1);
	    	
	    	//--------------------------------------------------------------
	    	walls = new Body[9];
	    	mWallSp = new Sprite[9];
	    	hWidths = new float[9]; 
	    	hHeights = new float[9];
	    	createDynamic( 64f,   8f, 588f, 203f, 0, 0);	//ob0.png
	    	createDynamic( 64f,   8f, 588f, 121f, 5, 1);

	    	// A stack of 32-unit boxes rising from the ground (259 + 16 = 275) in 32-unit steps,
	    	// flush against the triangle's right side at x 832 and topped by the ob2 ball at y 67.
	    	createDynamic( 16f, 16f, 848f, 259f, 1, 2);
	    	createDynamic( 16f, 16f, 848f, 227f, 1, 3);
	    	createDynamic( 16f, 16f, 848f, 195f, 1, 4);
	    	
	    	createDynamic( 16f, 16f, 848f, 163f, 1, 5);
	    	createDynamic( 16f, 16f, 848f, 131f, 1, 6);
	    	createDynamic( 16f, 16f, 848f,  99f, 1, 7);
	    	
	    	createDynamic( 16f, 16f, 848f,  67f, 2, 8);
	    	//--------------------------------------------------------------
	    	goal = 3;
	    	//--------------------------------------------------------------
	    	soldiers = new Body[goal];
	    	mSoldierSp = new TiledSprite[goal];
	    	mExploSoldSp = new TiledSprite[goal];
	    	toGone = new byte[goal];
	    	nineFrameSoldier = new boolean[goal];
	    	//--------------------------------------------------------------
	    	createSoldier(620f, 255f, 1, 0);
	    	createSoldier(620f, 175f, 0, 1);
	    	createSoldier(620f,  93f, 1, 2);
	    	//--------------------------------------------------------------
			break;
		case 18:
	    	//--------------------------------------------------------------
	    	vxTri[0].set(-38f, -20f);
	    	vxTri[1].set(38f,  -20f);
	    	vxTri[2].set(0f, 20f);
	    	poly.set(vxTri);
	    	
	      	bodyDef.position.x = 820f;
	      	bodyDef.position.y = 170f;
	    	bodyDef.type = BodyType.StaticBody;

	    	final Body s2 = mWorld.createBody(bodyDef);

	    	fixt.shape = poly;

	    	s2.createFixture(fixt);
	    	s2.setUserData(-1);
	    	
	    	//--------------------------------------------------------------
	    	vxTri[0].set(-38f, -20f);
	    	vxTri[1].set(38f,  -20f);
	    	vxTri[2].set(0f, 20f);
	    	poly.set(vxTri);
	    	
	      	bodyDef.position.x = 620f;
	      	bodyDef.position.y = 170f;
	    	bodyDef.type = BodyType.StaticBody;

	    	final Body s3 = mWorld.createBody(bodyDef);

	    	fixt.shape = poly;

	    	s3.createFixture(fixt);
	    	s3.setUserData(-1);
	    	
	    	//--------------------------------------------------------------
	    	vxTri[0].set(-38f, -20f);
	    	vxTri[1].set(38f,  -20f);
	    	vxTri[2].set(0f, 20f);
	    	poly.set(vxTri);
	    	
	      	bodyDef.position.x = 920f;
	      	bodyDef.position.y = 230f;
	    	bodyDef.type = BodyType.StaticBody;

	    	final Body s4 = mWorld.createBody(bodyDef);

	    	fixt.shape = poly;

	    	s4.createFixture(fixt);
	    	s4.setUserData(-1);
	    	
	    	//--------------------------------------------------------------
	    	vxTri[0].set(-38f, -20f);
	    	vxTri[1].set(38f,  -20f);
	    	vxTri[2].set(0f, 20f);
	    	poly.set(vxTri);
	    	
	      	bodyDef.position.x = 520f;
	      	bodyDef.position.y = 230f;
	    	bodyDef.type = BodyType.StaticBody;

	    	final Body s5 = mWorld.createBody(bodyDef);

	    	fixt.shape = poly;

	    	s5.createFixture(fixt);
	    	s5.setUserData(-1);

	    	//--------------------------------------------------------------
	    	//--------------------------------------------------------------
	    	walls = new Body[0];
	    	mWallSp = new Sprite[0];
	    	hWidths = new float[0]; 
	    	hHeights = new float[0];
	    	//--------------------------------------------------------------
	    	goal = 4;
	    	//--------------------------------------------------------------
	    	soldiers = new Body[goal];
	    	mSoldierSp = new TiledSprite[goal];
	    	mExploSoldSp = new TiledSprite[goal];
	    	toGone = new byte[goal];
	    	nineFrameSoldier = new boolean[goal];
	    	//--------------------------------------------------------------
	    	createSoldier(500f, 190f, 1, 0);
	    	createSoldier(600f, 130f, 0, 1);
	    	createSoldier(840f, 130f, 0, 2);
	    	createSoldier(940f, 190f, 1, 3);
	    	//--------------------------------------------------------------
			break;
		case 19:
	    	//--------------------------------------------------------------
	    	walls = new Body[11];
	    	mWallSp = new Sprite[11];
	    	hWidths = new float[11]; 
	    	hHeights = new float[11];
	    	// Triangles (ids 4, 9, 14, half size 30) rest their 60-wide bases at y 211 on the tops
	    	// of 8×32 posts placed 60 apart. The soldiers stand on the ground beneath them.
	    	createDynamic(  8f, 32f, 570f, 243f, 8, 0); 
	    	createDynamic( 30f, 30f, 600f, 181f, 4, 1);

	    	createDynamic(  8f, 32f, 630f, 243f, 8, 2);
	    	createDynamic( 30f, 30f, 660f, 181f, 9, 3);

	    	createDynamic(  8f, 32f, 690f, 243f, 3, 4);
	    	createDynamic(  8f, 32f, 750f, 243f, 3, 5);
	    	createDynamic( 30f, 30f, 720f, 181f, 14, 6);

	    	createDynamic(  8f, 32f, 810f, 243f, 13, 7);
	    	createDynamic( 30f, 30f, 780f, 181f, 9, 8);

	    	createDynamic(  8f, 32f, 870f, 243f, 13, 9);
	    	createDynamic( 30f, 30f, 840f, 181f, 4, 10);
	    	//--------------------------------------------------------------
	    	
	    	goal = 5;
	    	
	    	//--------------------------------------------------------------
	    	soldiers = new Body[goal];
	    	mSoldierSp = new TiledSprite[goal];
	    	mExploSoldSp = new TiledSprite[goal];
	    	toGone = new byte[goal];
	    	nineFrameSoldier = new boolean[goal];
	    	//--------------------------------------------------------------
	    	createSoldier(600f, 255f, 1, 0);
	    	createSoldier(660f, 255f, 1, 1);
	    	createSoldier(720f, 255f, 0, 2);
	    	createSoldier(780f, 255f, 0, 3);
	    	createSoldier(840f, 255f, 0, 4);
	    	//--------------------------------------------------------------
			break;
		}
    	//--------------------------------------------------------------
    	//--------------------------------------------------------------
    	//--------------------------------------------------------------
  	
    	poly.dispose();
    	// Both scratch shapes are freed here, so createStatic, createDynamic and createSoldier
    	// must not run after createWorld returns.
    	circle.dispose();
    }
    
	/**
	 * Kills soldier id only if it moves faster than 14 and has not died yet, which is known from
	 * its death sprite still being at a negative x. Further contacts for a soldier already placed
	 * are ignored. The death animation is positioned so that the variant's rotation center, set in
	 * createSoldier, lands on the body center, and toGone is set to 8 so handleGame retires the
	 * body.
	 */
	public void killSoldier(int id) {

		// A soldier that is resting or only pushed slowly (speed 14 or less) survives any contact.
		if(soldiers[id].getLinearVelocity().len() > 14f && mExploSoldSp[id].getX() < 0f) {
			// The last kill schedules endGame 80 ticks later, replacing any longer end that was
			// pending.
			if(--goal == 0) toEnd = 80;
	        killPos.set(soldiers[id].getPosition());
	        // Each offset equals its variant's rotation center from createSoldier: variant 0 uses
	        // (16, 20), 1 uses (28, 28), 2 uses (28, 43) and 3 uses (31, 36).
	        switch(toGone[id]) {
	        case 0:
	    		mExploSoldSp[id].setPosition(G.getX(killPos.x - 16f), G.getY(killPos.y - 20f));
	        	break;
	        case 1:
	    		mExploSoldSp[id].setPosition(G.getX(killPos.x - 28f), G.getY(killPos.y - 28f));
	        	break;
	        case 2:
	    		mExploSoldSp[id].setPosition(G.getX(killPos.x - 28f), G.getY(killPos.y - 43f));
	        	break;
	        case 3:
	    		mExploSoldSp[id].setPosition(G.getX(killPos.x - 31f), G.getY(killPos.y - 36f));
	        	break;
	        }
	        mExploSoldSp[id].setRotation(soldiers[id].getAngle() * toDeg);
	        toGone[id] = 8;
			// getRandom(1.6, 4.4) rounds to 2, 3 or 4, one of the three scream sounds.
			if(mSounds != null) mSounds[getRandom(1.6, 4.4)].play();
		}
    }
	
	/**
	 * Posts its work to the UI thread because it is reached from handleGame. It stops the timer,
	 * clears the in-game HUD and enlarges menu and reset to 60×60 buttons, then branches on goal:
	 * 0 shows SUCCEED with stars and saves progress, and anything else shows FAILED.
	 */
	public void endGame() {
		
		this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	mEngine.unregisterUpdateHandler(handleGame);
        		mBlackSp.setVisible(true);
        		mLevel.setPosition(-1000f, 0f);
        		mShootSp[0].reset();
        		mShootSp[1].reset();
        		mShootSp[2].reset();
        		
        		mBarProSp.setPosition(-1000f, 0f);
        		mBarSp.setPosition(-1000f, 0f);
        		mPauseSp.setPosition(-1000f, 0f);
        		mMenuSp.setWidth(G.getX(60f));
        		mMenuSp.setHeight(G.getY(60f));
        		mResetSp.setWidth(G.getX(60f));
        		mResetSp.setHeight(G.getY(60f));
        		
            	if(goal == 0) {
                	mSucceed.setPosition(G.getX(240f) - mSucceed.getRotationCenterX(), G.getY(80f) - mSucceed.getRotationCenterY());
            		mMenuSp.setPosition(G.getX(130f), G.getY(220f));
            		mResetSp.setPosition(G.getX(210f), G.getY(220f));
            		mNextSp.setPosition(G.getX(290f), G.getY(220f));
                	if(mSounds != null) mSounds[7].play();
                	// SUCCEED scales from 1.5 to 1 over 1.2 s. Each star appears when the previous
                	// modifier ends, 0.5 s apart: the first always, the second if shoots > 0, the
                	// third if shoots > 1.
                	mSucceed.addShapeModifier(new ScaleModifier(1.2f, 1.5f, 1f, new IShapeModifierListener() {
    	                @Override
    	                public void onModifierFinished(IModifier<IShape> pModifier, IShape pItem) {
    	            		mStarSp[0].setPosition(G.getX(114f), G.getY(130f));
                        	if(mSounds != null) mSounds[6].play();
                        	if(shoots > 0) {
        	                	mStarSp[0].addShapeModifier(new DelayModifier(0.5f, new IShapeModifierListener() {
            	        	        @Override
            	        	        public void onModifierFinished(IModifier<IShape> pModifier, IShape pItem) {
            	            	    	mStarSp[1].setPosition(G.getX(208f), G.getY(130f));
                                	if(mSounds != null) mSounds[6].play();
                                	if(shoots > 1) {
		        	                	mStarSp[1].addShapeModifier(new DelayModifier(0.5f, new IShapeModifierListener() {
		            	        	        @Override
		            	        	        public void onModifierFinished(IModifier<IShape> pModifier, IShape pItem) {
		            	            	    	mStarSp[2].setPosition(G.getX(302f), G.getY(130f));
		                                    	if(mSounds != null) mSounds[6].play();
		            	        	        }
                	        	        }));
                                	}
        	        	        }
    	                	}));
                        }
    	            }
    		    }));
                	// Grade by throws left: 0 gives '2', 1 gives '3', and 2 or more give '4'. For
                	// levels below 24, a '0' at the next index is raised to '1'; for example,
                	// level 16 with one throw left stores '3' at index 16 and unlocks index 17.
                	// G.stages needs at least G.level + 2 characters here.
                	final char[] st = G.stages.toCharArray();
                	if(shoots == 0) st[G.level] = '2'; else
                	if(shoots == 1) st[G.level] = '3'; else st[G.level] = '4';
                		if(G.level < 24 && st[G.level+1] == '0') st[G.level+1] = '1';
                		final SharedPreferences settings = getSharedPreferences("EXPLOSIVE_GRENADES", MODE_PRIVATE);
                		G.stages = String.valueOf(st);
                		final SharedPreferences.Editor editor = settings.edit();
                		editor.putString("stages", G.stages);
                		editor.commit();
            	} else {
                	mFailed.setPosition(G.getX(240f) - mFailed.getRotationCenterX(), G.getY(110f) - mFailed.getRotationCenterY());
            		// FAILED scales from 1.5 to 1 over 1.5 s. Only menu and reset are offered,
            		// since mNextSp stays off-screen.
            		mFailed.addShapeModifier(new ScaleModifier(1.5f, 1.5f, 1f));
            		mMenuSp.setPosition(G.getX(170f), G.getY(180f));
            		mResetSp.setPosition(G.getX(250f), G.getY(180f));
                	if(mSounds != null) mSounds[8].play();
            	}
            }
		});
    }
	
    /**
     * Touches are ignored while paused or with no throws left. Lifting the finger at the cannon
     * view fires. Lifting it at the target view pans back, but only after both blasts of the throw
     * are done (numExplo 2). Any other action at the cannon view aims.
     */
    @Override
    public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent event) {
    	if(!pause && shoots != 0) {
        	if(event.getAction() == TouchEvent.ACTION_UP) {
        		if(cameraCenter == 240) throwin = true; else if(cameraCenter == 720 && toExplode < 30 && numExplo == 2) { System.gc(); cameraWay = 1; }
        	} else if(cameraCenter == 240) {
        		// Angle of the touch from the barrel pivot (104, 260). Because y grows downward,
        		// aiming up and to the right gives negative angles; for example, a touch at (204,
        		// 160) gives atan2(-100, 100) = -0.785. The result is clamped between 0 (level)
        		// and -1.3 rad.
        		angle = (float) Math.atan2(event.getY() - G.getY(260f), event.getX() - G.getX(104f));
        		if(angle > 0f) angle = 0f; else if(angle < -1.3f) angle = -1.3f;
        		// The sound and the barrel update only when the angle has moved more than 0.05 rad
        		// since the last update. angle itself changes on every move, so a throw always
        		// uses the latest value.
        		if(angle < angleBef - 0.05 || angle > angleBef + 0.05) {
        			if(mSounds != null) mSounds[9].play();
        			angleBef = angle;
        			mEarSp.setRotation(angle * toDeg);
        		}
        	}
    	}
        return true;
    }
    
	/**
	 * Static box with half sizes hw and hh centered at (px, py), tagged -1 so the contact listener
	 * treats it as ground. It keeps whatever density and restitution fixt currently holds.
	 */
	public void createStatic(float hw, float hh, float px, float py) {

    	poly.setAsBox(hw, hh);
      	bodyDef.position.x = px;
      	bodyDef.position.y = py;
    	bodyDef.type = BodyType.StaticBody;

    	final Body w = mWorld.createBody(bodyDef);

    	fixt.shape = poly;

    	w.createFixture(fixt);
    	w.setUserData(-1);
	}

	/**
	 * Builds wall idBody from image idSprite, with the shape chosen by image index. Ids 4, 9 and
	 * 14 give a triangle with its apex at the top (half width hw, half height hh); 2, 7 and 12
	 * give a circle of radius hw, where hh only sizes the sprite; any other id gives a box. The
	 * caller must have sized walls, mWallSp, hWidths and hHeights past idBody.
	 */
	public void createDynamic(float hw, float hh, float px, float py, int idSprite, int idBody) {
       	
    	if(idSprite != 4 && idSprite != 9 && idSprite != 14) {	
	    	if(idSprite == 2 || idSprite == 7 || idSprite == 12) {
		    	//CIRCLE SHAPE
		    	circle.setRadius(hw);
		      	bodyDef.position.x = px;
		      	bodyDef.position.y = py;
		    	bodyDef.type = BodyType.DynamicBody;
	
		    	walls[idBody] = mWorld.createBody(bodyDef);
	
		    	fixt.shape = circle;
		    	fixt.density = 0.0005f;
	
		    	walls[idBody].createFixture(fixt);
	    	} else {
		    	//POLYGON SHAPE
		    	poly.setAsBox(hw, hh);
		      	bodyDef.position.x = px;
		      	bodyDef.position.y = py;
		    	bodyDef.type = BodyType.DynamicBody;

		    	walls[idBody] = mWorld.createBody(bodyDef);

		    	fixt.shape = poly;
		    	fixt.density = 0.0005f;

		    	walls[idBody].createFixture(fixt);
	    	}
    	} else {
	    	//ISOSCELES TRIANGLE
	    	vxTri[0].set(0f, -hh);
	    	vxTri[1].set(hw,  hh);
	    	vxTri[2].set(-hw, hh);
	    	poly.set(vxTri);
	    	
	      	bodyDef.position.x = px;
	      	bodyDef.position.y = py;
	    	bodyDef.type = BodyType.DynamicBody;
	
	    	walls[idBody] = mWorld.createBody(bodyDef);
	
	    	fixt.shape = poly;
	    	fixt.density = 0.0005f;
	
	    	walls[idBody].createFixture(fixt);
    	}
    	
    	// Saved so handleGame can turn the body center back into the sprite corner; the sprite
    	// covers the bounding box from (px - hw, py - hh), 2hw by 2hh.
    	hWidths[idBody] = hw; hHeights[idBody] = hh;
    	
		//SPRITE
    	mWallSp[idBody] = new Sprite(G.getX(px - hw), G.getY(py - hh), G.getX(2f*hw), G.getY(2f*hh), mWallRg[idSprite].clone());
        mScene.getLayer(0).addEntity(mWallSp[idBody]);

        // Circles lose their spin more slowly (0.1) than other walls (0.4).
        if(idSprite == 2 || idSprite == 7 || idSprite == 12) walls[idBody].setAngularDamping(0.1f); else walls[idBody].setAngularDamping(0.4f);

    	walls[idBody].setUserData(idSprite);
	}
	
	/**
	 * Builds an 18×40 box body for soldier idBody at (px, py). idSprite 0 uses the 4-frame art
	 * with death variant 1 or 2, and idSprite 1 uses the 9-frame art with variant 0 or 3, each
	 * picked with even odds; the variant goes into toGone for killSoldier. The sprite offset (17,
	 * 22) is half of the 34×44 frame, and the 40-wide art uses the same offset.
	 */
	public void createSoldier(float px, float py, int idSprite, int idBody) {
    	//POLYGON SHAPE
    	poly.setAsBox(9f, 20f);
      	bodyDef.position.x = px;
      	bodyDef.position.y = py;
    	bodyDef.type = BodyType.DynamicBody;

    	soldiers[idBody] = mWorld.createBody(bodyDef);

    	fixt.shape = poly;
    	fixt.density = 0.0005f;

    	soldiers[idBody].createFixture(fixt);
    	
		//SPRITE
    	if(idSprite == 0) {
    		nineFrameSoldier[idBody] = false;
        	mSoldierSp[idBody] = new TiledSprite(G.getX(px - 17f), G.getY(py - 22f), G.getX(34f), G.getY(44f), mSoldierRg[idSprite].clone());
        	if(Math.random() > 0.5) { 
        		mExploSoldSp[idBody] = new TiledSprite(-1000f, 0f, G.getX(66f), G.getY(48f), mExploSoldRg[1].clone());
        		mExploSoldSp[idBody].setRotationCenter(G.getX(28f), G.getY(28f));
        		toGone[idBody] = 1;
        	} else {
        		mExploSoldSp[idBody] = new TiledSprite(-1000f, 0f, G.getX(64f), G.getY(63f), mExploSoldRg[2].clone());
	    		mExploSoldSp[idBody].setRotationCenter(G.getX(28f), G.getY(43f));
        		toGone[idBody] = 2;
        	}
    	} else {
    		nineFrameSoldier[idBody] = true;
        	mSoldierSp[idBody] = new TiledSprite(G.getX(px - 17f), G.getY(py - 22f), G.getX(40f), G.getY(44f), mSoldierRg[idSprite].clone());
        	if(Math.random() > 0.5) { 
        		mExploSoldSp[idBody] = new TiledSprite(-1000f, 0f, G.getX(34f), G.getY(40f), mExploSoldRg[0].clone());
        		mExploSoldSp[idBody].setRotationCenter(G.getX(16f), G.getY(20f));
        		toGone[idBody] = 0;
        	} else {
        		mExploSoldSp[idBody] = new TiledSprite(-1000f, 0f, G.getX(62f), G.getY(56f), mExploSoldRg[3].clone());
	    		mExploSoldSp[idBody].setRotationCenter(G.getX(31f), G.getY(36f));
        		toGone[idBody] = 3;
        	}
    	}
        mScene.getLayer(0).addEntity(mSoldierSp[idBody]);
    	mScene.getLayer(0).addEntity(mExploSoldSp[idBody]);

        soldiers[idBody].setAngularDamping(0.4f);
    	// 99 plus the index keeps soldier ids above every other tag.
    	soldiers[idBody].setUserData(idBody + 99);
	}
	
	/**
	 * Rounds a uniform value in [inf, sup) to the nearest int. For (9.6, 12.4), 10 comes out with
	 * chance 0.9/2.8, 11 with 1.0/2.8 and 12 with 0.9/2.8.
	 */
	public int getRandom(double inf, double sup) {
		 return (int) Math.round(Math.random() * (sup - inf) + inf);
	}
    
    /**
     * Music pauses and resumes with the activity; mMusic stays null if creating it failed.
     */
    @Override
    public void onPause() {
    	super.onPause();
    	if(this.mMusic != null) this.mMusic.pause();
    }

    @Override
    public void onResume() {
    	super.onResume();
    	if(this.mMusic != null) this.mMusic.resume();
    }
    
    /**
     * Clears the scene's child scene, touch areas and update handlers, then frees the Box2D world,
     * after which no body may be used.
     */
    @Override
    public void onDestroy()  { 
    	super.onDestroy(); 
    	mEngine.getScene().clearChildScene(); 
    	mEngine.getScene().clearTouchAreas(); 
    	mEngine.getScene().clearUpdateHandlers(); 
    	mWorld.dispose();
    	System.gc();
    }
    
    /**
     * Back ends the whole app process instead of returning to the previous activity.
     */
    @Override public void onBackPressed() { android.os.Process.killProcess(android.os.Process.myPid()); }
}
