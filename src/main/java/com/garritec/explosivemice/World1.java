/*
 * Runs one level of a grenade-throwing physics game as an AndEngine activity backed by a Box2D
 * world, with the layout chosen by G.level for values 5 to 9. onLoadResources builds the textures,
 * sprites, fonts and sounds. onLoadScene calls createWorld to build the floor, the grenade, the
 * blast helpers and the level's obstacles and soldiers, then after a 3 s delay attaches the HUD
 * and registers the handleGame timer, the contact listener and the touch listener. From then on
 * handleGame drives play every 1/30 s: it steps physics, copies body poses onto sprites, and runs
 * the power bar, fuse, blast, soldier death frames and camera pans before counting down to
 * endGame. Touches and the pause button only set fields that the tick reads, the contact listener
 * calls killSoldier to lower goal, and endGame shows the win or loss screen and stores a grade in
 * G.stages and SharedPreferences.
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

/**
 * Activity for one level that also listens for scene touches. Box2D bodies carry an Integer user
 * data that the contact listener decodes: -1 for static walls and floor, 0 to 14 for dynamic
 * obstacles (their sprite index), 77 for the eight blast helpers, 88 for the grenade, and 99 plus
 * the array index for each soldier. Physics and sprites share the same unit space, and every
 * sprite position passes through G.getX and G.getY.
 */
public class World1 extends BaseGameActivity implements Scene.IOnSceneTouchListener {

    /**
     * Texture dimensions, each twice as large when G.hdpi is true, because the assets are then
     * loaded from the hdpi/ folder instead of mdpi/.
     */
    private int texSize16, texSize32, texSize64, texSize128, texSize256, texSize512, texSize1024;
    private Music mMusic = null;
    /**
     * Sound effects by index, as loaded at the end of onLoadResources: 0 throw, 1 explosion, 2 to
     * 4 screams, 5 button, 6 star, 7 win, 8 lose, 9 aiming, 10 to 12 impacts, 13 grenade hit. The
     * array is null when loading failed, so every play call checks for null first.
     */
    private Sound[] mSounds;
    private Scene mScene;
    private Camera mCamera;
    final HUD mHUD = new HUD();
    /**
     * Sprites built with x -1000 start off screen and are brought into view by setPosition when
     * their moment comes.
     */
    private Sprite mBackgroundSp, mCarriageSp, mGrenadeSp, mResetSp, mMenuSp, mNextSp, mBarProSp, mBarSp, mBlackSp;
    /**
     * mWallSp lines up with walls by index, while mShootSp and mStarSp each hold three HUD icons
     * for shots left and the stars earned.
     */
    private Sprite[] mWallSp, mShootSp, mStarSp;
    private TiledSprite mEarSp, mPauseSp, mExplosionSp;
    /**
     * One walking sprite and one death-animation sprite for each soldier, indexed like soldiers.
     */
    private TiledSprite[] mSoldierSp, mExploSoldSp;
    private Text mLevel, mPower, mSucceed, mFailed;
    private TextureRegion[] mWallRg;
    private TiledTextureRegion[] mSoldierRg, mExploSoldRg;

    //Variables for Box2D
    private Vector2 scratchPos = new Vector2(0, 5);
    /**
     * Reusable vertex buffer for the triangular shapes set in createWorld and createDynamic.
     */
    private Vector2[] vxTri = {new Vector2(), new Vector2(), new Vector2()};
    /**
     * The scratchPos vector as it stands at construction, (0, 5), serves as gravity, with positive
     * y pointing down the screen toward the floor. Later reassignments of scratchPos to body
     * positions replace the reference and leave this starting vector untouched.
     */
    private final World mWorld = new World(scratchPos, true);
    /**
     * Converts Box2D angles in radians to sprite rotation in degrees: 180 / pi is about 57.29578.
     */
    private final float toDeg = 57.29578f;
    /**
     * poly, circle, bodyDef and fixt are shared templates that are modified and reused for each
     * body. Any field a caller does not set keeps the value from the previous body, and both
     * shapes are disposed at the end of createWorld.
     */
    private final PolygonShape poly = new PolygonShape();
    private final CircleShape circle = new CircleShape();
    private final BodyDef bodyDef = new BodyDef();
    private final FixtureDef fixt = new FixtureDef();
    /**
     * Grenades left to throw. Each throw lowers it, and endGame turns the count left into stars
     * and a saved grade.
     */
    private byte shoots = 3;
    /**
     * Holds a copy of a soldier's position at death so the explosion sprite can be placed around
     * it.
     */
    private final Vector2 killPos = new Vector2();
    /**
     * Half extents of each dynamic obstacle, kept so that the tick can turn the body's center back
     * into the sprite's top-left corner.
     */
    private float[] hWidths, hHeights;
    /**
     * auxs are eight small bodies that are switched on at the blast point and pushed outward to
     * shove nearby bodies.
     */
    private Body[] walls, soldiers, auxs;
    private Body grenade;
    /**
     * True when a soldier uses the nine-frame sheet d1 and false when it uses the four-frame sheet
     * d0, which sets which frame counter it follows.
     */
    private boolean[] nineFrameSoldier;
    /**
     * Box2D collision callbacks. Only beginContact does work: it plays impact sounds and sends
     * soldier contacts on to killSoldier.
     */
    private ContactListener mContacts = new ContactListener() {
        @Override
        public void beginContact(final Contact contact) {
            // The two user-data ids are sorted so that each test below has to check one order
            // only. Example: a grenade (88) hitting a soldier at index 1 (100) gives min 88 and
            // max 100.
            minContactId = (Integer) contact.getFixtureA().getBody().getUserData();
            maxContactId = (Integer) contact.getFixtureB().getBody().getUserData();
            if (minContactId > maxContactId) {
                swapContactId = maxContactId;
                maxContactId = minContactId;
                minContactId = swapContactId;
            }
            // toSound is a cooldown in ticks, so at most one impact sound starts per cooldown
            // window.
            if (toSound == 0) {
                // An obstacle (0 to 14) striking a static wall or the floor (-1). getRandom(9.6,
                // 12.4) rounds to 10, 11 or 12, picking one of the three impact sounds, and the
                // next such sound waits 20 ticks.
                if (minContactId == -1 && maxContactId < 15) {
                    toSound = 20;
                    if (mSounds != null) mSounds[getRandom(9.6, 12.4)].play();
                }
                // The grenade is the larger id when it hits static geometry, an obstacle or a
                // blast helper. A grenade-to-soldier contact has the soldier as max and is not
                // matched here.
                if (maxContactId == 88) {
                    toSound = 10;
                    if (mSounds != null) mSounds[13].play();
                }
            }
            // When two soldiers touch, both are passed on.
            if (maxContactId > 98) {
                // Subtracting 99 gives the index in soldiers. killSoldier itself checks speed and
                // whether that soldier has already died, so a contact does not always kill.
                killSoldier(maxContactId - 99);
                if (minContactId > 98) killSoldier(minContactId - 99);
            }
        }

        @Override
        public void endContact(final Contact contact) {
        }

        @Override
        public void preSolve(final Contact contact, final Manifold oldManifold) {
        }

        @Override
        public void postSolve(final Contact contact, final ContactImpulse impulse) {
        }
    };
    /**
     * Scratch values for beginContact. They are fields only so the callback can reuse them between
     * contacts.
     */
    private int minContactId, maxContactId, swapContactId;
    /**
     * toASoldier counts ticks 0 to 3 between animation frames. goal is the number of soldiers
     * still alive. toExplode is the fuse and blast countdown, where -15 means idle, above 0 means
     * burning, 0 means detonate, and -1 to -15 are blast frames.
     */
    private byte toASoldier = 0, fourFrameTile = 0, nineFrameTile = 0, goal, toExplode = -15;
    /**
     * Per soldier: while alive it holds the explosion variant 0 to 3 chosen in createSoldier, and
     * after death it counts down 8 to 0 through the death animation.
     */
    private byte[] toGone;
    /**
     * Starts at 30 so that no impact sound plays for the first second of ticks while the level
     * settles.
     */
    private byte toSound = 30;
    /**
     * toEnd counts ticks down to endGame, with 0 meaning no end is pending. power is the launch
     * speed shown by the bar, from 0 to 122.
     */
    private short toEnd = 0, power = 0;
    /**
     * The game loop, repeating every 1/30 s from the moment onLoadScene's delayed Runnable
     * registers it. The pause button and endGame unregister it, which freezes physics, timers and
     * animation together.
     */
    private final TimerHandler handleGame = new TimerHandler(1 / 30f, true,
            new ITimerCallback() {
                @Override
                public void onTimePassed(final TimerHandler pTimerHandler) {
                    // A byte index is enough because every array here holds at most eight entries.
                    byte i;
                    for (i = 0; i < 8; i++) {
                        // Eight steps of 1/30 s for each tick, so the world advances 8/30 s for
                        // every 1/30 s of loop time, about eight times real speed.
                        World1.this.mWorld.step(1 / 30f, 8, 3);
                    }
                    if (toSound > 0) {
                        toSound--;
                    }
                    // endGame fires on the tick where toEnd drops from 1 to 0. Example: toEnd set
                    // to 180 on the last throw ends the level 180 ticks, about 6 s, later.
                    if (toEnd > 0) {
                        toEnd--;
                        if (toEnd == 0) {
                            endGame();
                        }
                    }
                    // The bar only fills while the camera sits fully at the cannon (cameraCenter
                    // 240). power runs 0, 2, ..., 122 and wraps to 0 when it reaches 124, a cycle
                    // of 62 ticks.
                    if (cameraCenter == 240) {
                        //Power cycles while the camera is at the cannon
                        power += 2;
                        if (power > 122) {
                            power = 0;
                        }
                        // The texture region is cropped to the same width the sprite is given, so
                        // the bar is cut rather than stretched. The region width is doubled when
                        // G.hdpi is true because that texture is twice as large.
                        mBarSp.getTextureRegion().setWidth(G.hdpi ? power * 2 : power);
                        mBarSp.setWidth(G.getX(power));
                    }
                    // throwin is set by a touch release and handled here so that the body changes
                    // happen inside the loop, between world steps.
                    if (throwin) {
                        System.gc();
                        final float cosAngle = (float) Math.cos(angle);
                        final float sinAngle = (float) Math.sin(angle);
                        mGrenadeSp.reset();
                        // The grenade starts 44 units along the barrel from the pivot (104, 260),
                        // with a random spin angle. Example: angle -0.5 places it near (142.6,
                        // 238.9).
                        grenade.setTransform(104 + 44 * cosAngle, 260 + 44 * sinAngle, 6 * (float) Math.random());
                        // Speed equals power along the barrel. Example: power 100 at angle -0.785
                        // gives a velocity of about (70.7, -70.7), up and to the right.
                        grenade.setLinearVelocity(power * cosAngle, power * sinAngle);
                        // Starts the pan toward the targets and a 90-tick fuse.
                        cameraWay = 2;
                        toExplode = 90;
                        shoots--;
                        // The icon removed matches the number of shots left, so after the first
                        // throw the third icon goes.
                        if (shoots == 2) {
                            mShootSp[2].reset();
                        } else if (shoots == 1) {
                            mShootSp[1].reset();
                        } else if (shoots == 0) {
                            mShootSp[0].reset();
                            // The last throw arms a 180-tick end timer unless an end is already
                            // pending, for example from goal reaching 0.
                            if (toEnd == 0) {
                                toEnd = 180;
                            }
                        }
                        if (mSounds != null) mSounds[0].play();
                        isFlying = true;
                        mPower.setVisible(true);
                        grenade.setActive(true);
                        throwin = false;
                    }

                    // Sprites only follow walls that are awake and moving. A wall pushed past x
                    // 1100, beyond the 960-wide background, is switched off and stops moving.
                    for (i = 0; i < walls.length; i++) {
                        if (walls[i].isActive() && (walls[i].getLinearVelocity().len() > 0.01f || Math.abs(walls[i].getAngularVelocity()) > 0.001f)) {
                            scratchPos = walls[i].getPosition();
                            mWallSp[i].setPosition(G.getX(scratchPos.x - hWidths[i]), G.getY(scratchPos.y - hHeights[i]));
                            mWallSp[i].setRotation(walls[i].getAngle() * toDeg);
                            if (scratchPos.x > 1100) {
                                walls[i].setActive(false);
                            }
                        }
                    }
                    // Every fourth tick the walk animations advance: fourFrameTile cycles 0 to 3
                    // over the 4x1 sheet d0, and nineFrameTile cycles 0 to 8 over the 3x3 sheet d1.
                    if (++toASoldier == 4) {
                        // Frame counters advance once for every four ticks, so walk frames change
                        // about 7.5 times a second.
                        toASoldier = 0;
                        fourFrameTile++;
                        if (fourFrameTile == 4) {
                            fourFrameTile = 0;
                        }
                        nineFrameTile++;
                        if (nineFrameTile == 9) {
                            nineFrameTile = 0;
                        }
                    }
                    // Soldier sprites are offset by (17, 22) from the body center, which is half
                    // of their 34 by 44 frame.
                    for (i = 0; i < soldiers.length; i++) {
                        if (soldiers[i].isActive()) {
                            if (soldiers[i].getLinearVelocity().len() > 0.01f || Math.abs(soldiers[i].getAngularVelocity()) > 0.001f) {
                                scratchPos = soldiers[i].getPosition();
                                mSoldierSp[i].setPosition(G.getX(scratchPos.x - 17), G.getY(scratchPos.y - 22));
                                mSoldierSp[i].setRotation(soldiers[i].getAngle() * toDeg);
                            }
                            // toGone equal to 8 means killSoldier has just run. The body is
                            // switched off and the walking sprite is moved off screen, leaving the
                            // explosion sprite in its place.
                            if (toGone[i] == 8) {
                                soldiers[i].setActive(false);
                                mSoldierSp[i].setPosition(-1000, 0);
                            }
                        }
                        // Frames only change on ticks where the four-tick counter wrapped, the
                        // same moment fourFrameTile and nineFrameTile advance.
                        if (toASoldier == 0) {
                            if (soldiers[i].isActive()) {
                                if (nineFrameSoldier[i]) {
                                    mSoldierSp[i].setCurrentTileIndex(nineFrameTile);
                                } else {
                                    mSoldierSp[i].setCurrentTileIndex(fourFrameTile);
                                }
                            } else if (toGone[i] > 0) {
                                // Death frames run 9 minus toGone: toGone 8 shows tile 1 and
                                // toGone 1 shows tile 8, which covers eight frames over 32 ticks.
                                // Tile 0 remains on screen from the kill until the next frame
                                // tick.
                                mExploSoldSp[i].setCurrentTileIndex(9 - toGone[i]);
                                toGone[i]--;
                                if (toGone[i] == 0) {
                                    // After the last frame the explosion sprite is reset. The
                                    // soldier stays inactive, so this branch is not entered again.
                                    mExploSoldSp[i].reset();
                                }
                            }
                        }
                    }
                    // A tap while the grenade is flying stops it in the air, spins it, scales it
                    // to 1.5 and shortens the fuse to 60 ticks.
                    if (hasPower) {
                        grenade.setLinearVelocity(0, 0);
                        grenade.setAngularVelocity(2.5f);
                        mGrenadeSp.setScale(1.5f);
                        toExplode = 60;
                        isFlying = false;
                        mPower.setVisible(false);
                        if (mSounds != null) mSounds[6].play();
                        // With no grenades left, this arms the 180-tick end timer again, counted
                        // from the stop.
                        if (shoots == 0) {
                            toEnd = 180;
                        }
                        hasPower = false;
                    }
                    // toExplode stays at -15 when idle, so this block only runs between a throw
                    // and the end of the blast frames.
                    if (toExplode > -15) {
                        toExplode--;
                        if (toExplode > 0) {
                            scratchPos = grenade.getPosition();
                            mGrenadeSp.setPosition(G.getX(scratchPos.x - 8), G.getY(scratchPos.y - 8));
                            mGrenadeSp.setRotation(grenade.getAngle() * toDeg);
                        } else if (toExplode == 0) {
                            // Copies the position before the grenade is moved back to the barrel,
                            // since the blast happens where it was.
                            scratchPos = grenade.getPosition();
                            grenade.setActive(false);
                            grenade.setTransform(104 + 44 * (float) Math.cos(angle), 260 + 44 * (float) Math.sin(angle), 6 * (float) Math.random());
                            isFlying = false;
                            mPower.setVisible(false);
                            mGrenadeSp.reset();
                            mExplosionSp.setCurrentTileIndex(0);
                            // The 58 by 52 explosion frame is offset by (29, 26) so that its
                            // center sits on the grenade position.
                            mExplosionSp.setPosition(G.getX(scratchPos.x - 29), G.getY(scratchPos.y - 26));
                            // All eight helpers start from the blast point and are pushed by a
                            // force of 15000 outward: along the four diagonals first, then along
                            // the two axes.
                            for (i = 0; i < 8; i++) {
                                auxs[i].setTransform(scratchPos, 0);
                                auxs[i].setActive(true);
                            }
                            auxs[0].applyForceToCenter(15000, -15000, true);
                            auxs[1].applyForceToCenter(-15000, -15000, true);
                            auxs[2].applyForceToCenter(15000, 15000, true);
                            auxs[3].applyForceToCenter(-15000, 15000, true);
                            auxs[4].applyForceToCenter(15000, 0, true);
                            auxs[5].applyForceToCenter(-15000, 0, true);
                            auxs[6].applyForceToCenter(0, 15000, true);
                            auxs[7].applyForceToCenter(0, -15000, true);
                            if (mSounds != null) mSounds[1].play();
                        } else {
                            // Explosion frames follow the countdown: one per tick from 0 down to
                            // -13, the last of the 14 held to -15, where everything is hidden again
                            // and toExplode rests at -15, which stops this block.
                            mExplosionSp.setCurrentTileIndex(Math.min(-toExplode, 13));
                            if (toExplode == -15) {
                                mExplosionSp.reset();
                                // Clears the forces left on the helpers before they are switched
                                // off.
                                mWorld.clearForces();
                                for (i = 0; i < 8; i++) {
                                    auxs[i].setActive(false);
                                }
                            }
                        }
                    }
                    // cameraWay 1 pans left toward the cannon and 2 pans right toward the targets,
                    // in steps of 8 units, so a full pan between 240 and 720 takes 60 ticks.
                    if (cameraWay > 0) {
                        if (cameraWay == 1) {
                            // Values are clamped when they overshoot, so the exact 240 test that
                            // power and throwing rely on always ends up true.
                            cameraCenter -= 8;
                            if (cameraCenter < 240) {
                                cameraCenter = 240;
                                cameraWay = 0;
                            }
                            mCamera.setCenter(G.getX(cameraCenter), G.getY(160));
                        } else {
                            // The tests read cameraCenter before the step, so the barrel tiles 1,
                            // 2 and 3 appear on the second, third and fourth ticks of a right pan.
                            // Tile 0 returns when the pan reaches 720.
                            if (cameraCenter == 248) {
                                mEarSp.setCurrentTileIndex(1);
                            } else if (cameraCenter == 256) {
                                mEarSp.setCurrentTileIndex(2);
                            } else if (cameraCenter == 264) {
                                mEarSp.setCurrentTileIndex(3);
                            }
                            cameraCenter += 8;
                            if (cameraCenter > 720) {
                                cameraCenter = 720;
                                cameraWay = 0;
                                mEarSp.setCurrentTileIndex(0);
                            }
                            mCamera.setCenter(G.getX(cameraCenter), G.getY(160));
                        }
                    }
                }
            });
    /**
     * Starts at 1 so that play opens with a pan from the targets at 720 to the cannon at 240.
     */
    private byte cameraWay = 1;
    /**
     * Horizontal camera center in world units, kept between 240 and 720. It starts at 720, the
     * same value onLoadScene gives the camera.
     */
    private short cameraCenter = 720;
    /**
     * pause, throwin and hasPower are written by touch handlers and read by handleGame. isFlying
     * is true between a throw and either a mid-air stop or detonation.
     */
    private boolean pause = false, isFlying = false, hasPower = false, throwin = false;
    /**
     * Barrel angle in radians, kept between -1.3 and 0. angleBef is the last angle actually
     * applied, used to skip tiny changes.
     */
    private float angle = 0, angleBef = 0;

    /**
     * Disables the enter animation for this activity and requests a garbage collection before
     * loading begins.
     */
    @Override
    public void onCreate(final Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        overridePendingTransition(0, 0);
        System.gc();
    }

    /**
     * Keeps the screen on, and sets a 480 by 320 camera in landscape with a ratio-preserving
     * resolution policy. Music and sound are enabled because onLoadResources creates both.
     */
    @Override
    public Engine onLoadEngine() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mCamera = new Camera(0, 0, G.getX(480f), G.getY(320f));
        EngineOptions engineOptions = new EngineOptions(true, EngineOptions.ScreenOrientation.LANDSCAPE,
                new RatioResolutionPolicy(G.getX(480f), G.getY(320f)), mCamera).setNeedsMusic(true).setNeedsSound(true);
        return new Engine(engineOptions);
    }

    /**
     * Loads every texture, sprite, font and sound the level needs and adds the world-space sprites
     * to layer 0 of the scene. HUD sprites are only built here and are attached later in
     * onLoadScene. Any audio failure leaves mSounds null without stopping the level.
     */
    @Override
    public void onLoadResources() {

        // Two layers are created, but every addEntity in this activity uses layer 0.
        mScene = new Scene(2);

        //Change path depending of G.hdpi
        if (G.hdpi) {
            // Asset paths and texture sizes switch together, so that hdpi art fits its doubled
            // textures.
            TextureRegionFactory.setAssetBasePath("hdpi/");
            texSize16 = 32;
            texSize32 = 64;
            texSize64 = 128;
            texSize128 = 256;
            texSize256 = 512;
            texSize512 = 1024;
            texSize1024 = 2048;
        } else {
            TextureRegionFactory.setAssetBasePath("mdpi/");
            texSize16 = 16;
            texSize32 = 32;
            texSize64 = 64;
            texSize128 = 128;
            texSize256 = 256;
            texSize512 = 512;
            texSize1024 = 1024;
        }

        //Background image size is (960, 320)
        //Textures must be in power of 2 for use in Open GL
        final Texture mBackgroundTx = new Texture(texSize1024, texSize512, TextureOptions.NEAREST);
        //fondo_1.png is the background image
        final TextureRegion mBackgroundRg = TextureRegionFactory.createFromAsset(mBackgroundTx, this, "fondo_1.png", 0, 0);
        //Sprites position (0,0), width, height and texture region
        mBackgroundSp = new Sprite(0, 0, G.getX(960f), G.getY(320f), mBackgroundRg) {
            @Override
            protected void onInitDraw(final GL10 pGL) {
                super.onInitDraw(pGL);
                GLHelper.enableDither(pGL);
            }
        };
        // Added first, so that it is drawn beneath everything else on layer 0.
        mScene.getLayer(0).addEntity(mBackgroundSp);
        //Load texture in memory
        mEngine.getTextureManager().loadTexture(mBackgroundTx);

        //Extra sprite to floor in some levels
        switch (G.level) {
            // Extra wall art for each level. These sprites line up with the static bodies that
            // createWorld builds for the same level. Example: in level 5, 688 to 752 by 147 to 275
            // matches a box of half size 32 by 64 at (720, 211).
            case 5: {
                final Texture mFloorTx = new Texture(texSize64, texSize128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
                final TextureRegion mFloorRg = TextureRegionFactory.createFromAsset(mFloorTx, this, "muro5.png", 0, 0);
                mScene.getLayer(0).addEntity(new Sprite(G.getX(688f), G.getY(147f), G.getX(64f), G.getY(128f), mFloorRg));
                mEngine.getTextureManager().loadTexture(mFloorTx);
                break;
            }
            // One region serves both triangles. The clone keeps the unflipped copy for the left
            // sprite before the shared region is flipped for the right one.
            case 6: {
                final Texture mFloorTx = new Texture(texSize64, texSize128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
                final TextureRegion mFloorRg = TextureRegionFactory.createFromAsset(mFloorTx, this, "muro6.png", 0, 0);
                mScene.getLayer(0).addEntity(new Sprite(G.getX(630f), G.getY(179f), G.getX(64f), G.getY(96f), mFloorRg.clone()));
                mFloorRg.setFlippedHorizontal(true);
                mScene.getLayer(0).addEntity(new Sprite(G.getX(746f), G.getY(179f), G.getX(64f), G.getY(96f), mFloorRg));
                mEngine.getTextureManager().loadTexture(mFloorTx);
                break;
            }
            case 7: {
                final Texture mFloorTx = new Texture(texSize128, texSize128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
                final TextureRegion mFloorRg = TextureRegionFactory.createFromAsset(mFloorTx, this, "muro7.png", 0, 0);
                mScene.getLayer(0).addEntity(new Sprite(G.getX(688f), G.getY(147f), G.getX(128f), G.getY(128f), mFloorRg));
                mEngine.getTextureManager().loadTexture(mFloorTx);
                break;
            }
            case 8: {
                final Texture mFloorTx = new Texture(texSize64, texSize128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
                final TextureRegion mFloorRg = TextureRegionFactory.createFromAsset(mFloorTx, this, "muro5.png", 0, 0);
                mScene.getLayer(0).addEntity(new Sprite(G.getX(538f), G.getY(147f), G.getX(64f), G.getY(128f), mFloorRg.clone()));
                mScene.getLayer(0).addEntity(new Sprite(G.getX(688f), 0, G.getX(64f), G.getY(128f), mFloorRg.clone()));
                mScene.getLayer(0).addEntity(new Sprite(G.getX(838f), G.getY(147f), G.getX(64f), G.getY(128f), mFloorRg.clone()));
                mEngine.getTextureManager().loadTexture(mFloorTx);
                break;
            }
            // The one muro7 region is flipped vertically and used by both the 624 and the 774
            // sprites.
            case 9: {
                final Texture mFloorTx = new Texture(texSize64, texSize128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
                final TextureRegion mFloorRg = TextureRegionFactory.createFromAsset(mFloorTx, this, "muro5.png", 0, 0);
                mScene.getLayer(0).addEntity(new Sprite(G.getX(538f), G.getY(147f), G.getX(64f), G.getY(128f), mFloorRg));
                final Texture mFloor2Tx = new Texture(texSize128, texSize128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
                final TextureRegion mFloor2Rg = TextureRegionFactory.createFromAsset(mFloor2Tx, this, "muro7.png", 0, 0);
                mFloor2Rg.setFlippedVertical(true);
                mScene.getLayer(0).addEntity(new Sprite(G.getX(624f), G.getY(147f), G.getX(128f), G.getY(128f), mFloor2Rg));
                mScene.getLayer(0).addEntity(new Sprite(G.getX(774f), G.getY(147f), G.getX(128f), G.getY(128f), mFloor2Rg));
                mEngine.getTextureManager().loadTextures(mFloorTx, mFloor2Tx);
                break;
            }
        }

        //Obstacle sprites
        final Texture[] mWallTx = new Texture[15];
        // Fifteen obstacle images, ob0 to ob14, loaded in three groups of five. Within each group
        // the position sets the size: 32x16, 32x32, 32x32, 16x64 and 64x32. Positions 2 and 4 are
        // the ones createDynamic turns into circles and triangles.
        mWallRg = new TextureRegion[15];
        byte i;
        for (i = 0; i < 15; i += 5) {
            mWallTx[i] = new Texture(texSize32, texSize16, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
            mWallRg[i] = TextureRegionFactory.createFromAsset(mWallTx[i], this, "ob" + i + ".png", 0, 0);
            mWallTx[i + 1] = new Texture(texSize32, texSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
            mWallRg[i + 1] = TextureRegionFactory.createFromAsset(mWallTx[i + 1], this, "ob" + (i + 1) + ".png", 0, 0);
            mWallTx[i + 2] = new Texture(texSize32, texSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
            mWallRg[i + 2] = TextureRegionFactory.createFromAsset(mWallTx[i + 2], this, "ob" + (i + 2) + ".png", 0, 0);
            mWallTx[i + 3] = new Texture(texSize16, texSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
            mWallRg[i + 3] = TextureRegionFactory.createFromAsset(mWallTx[i + 3], this, "ob" + (i + 3) + ".png", 0, 0);
            mWallTx[i + 4] = new Texture(texSize64, texSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
            mWallRg[i + 4] = TextureRegionFactory.createFromAsset(mWallTx[i + 4], this, "ob" + (i + 4) + ".png", 0, 0);
        }
        mEngine.getTextureManager().loadTextures(mWallTx);

        //Soldiers sprites
        final Texture[] mSoldierTx = new Texture[2];
        // Two walking sheets: index 0 is the 4x1 d0 and index 1 is the 3x3 d1. createSoldier's
        // idSprite picks between them.
        mSoldierRg = new TiledTextureRegion[2];
        mSoldierTx[0] = new Texture(texSize256, texSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        // The four tiles of d0 match the fourFrameTile cycle 0 to 3.
        mSoldierRg[0] = TextureRegionFactory.createTiledFromAsset(mSoldierTx[0], this, "d0.png", 0, 0, 4, 1);
        mSoldierTx[1] = new Texture(texSize128, texSize256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        // The nine tiles of d1 match the nineFrameTile cycle 0 to 8.
        mSoldierRg[1] = TextureRegionFactory.createTiledFromAsset(mSoldierTx[1], this, "d1.png", 0, 0, 3, 3);
        mEngine.getTextureManager().loadTextures(mSoldierTx);

        //Carriage sprite
        final Texture mCarriageTx = new Texture(texSize128, texSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        final TextureRegion mCarriageRg = TextureRegionFactory.createFromAsset(mCarriageTx, this, "cuerpo.png", 0, 0);
        mCarriageSp = new Sprite(G.getX(60f), G.getY(235f), G.getX(70f), G.getY(40f), mCarriageRg);
        mScene.getLayer(0).addEntity(mCarriageSp);
        mEngine.getTextureManager().loadTexture(mCarriageTx);

        //Cannon ear sprite
        final Texture mEarTx = new Texture(texSize128, texSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        final TiledTextureRegion mEarRg = TextureRegionFactory.createTiledFromAsset(mEarTx, this, "canon.png", 0, 0, 2, 2);
        // The barrel's rotation center is at its left edge and mid-height, so it turns about (104,
        // 260), the same pivot used for aiming and for launching.
        mEarSp = new TiledSprite(G.getX(104f), G.getY(250f), G.getX(48f), G.getY(20f), mEarRg);
        mEarSp.setRotationCenter(0, G.getY(10f));
        mScene.getLayer(0).addEntity(mEarSp);
        mEngine.getTextureManager().loadTexture(mEarTx);

        //Grenade sprite
        final Texture mGrenadeTx = new Texture(texSize32, texSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        final TextureRegion mGrenadeRg = TextureRegionFactory.createFromAsset(mGrenadeTx, this, "granada.png", 0, 0);
        // The grenade region is cloned here and for each HUD shot icon, so that each sprite gets
        // its own region.
        mGrenadeSp = new Sprite(-1000, 0, G.getX(16f), G.getY(16f), mGrenadeRg.clone());
        // Scales about the center of the 16 by 16 sprite, so the 1.5 scale on a mid-air stop grows
        // the grenade evenly around its position.
        mGrenadeSp.setScaleCenter(G.getX(8f), G.getY(8f));
        mScene.getLayer(0).addEntity(mGrenadeSp);

        //Explosion sprite
        final Texture mExplosionTx = new Texture(texSize512, texSize128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        final TiledTextureRegion mExplosionRg = TextureRegionFactory.createTiledFromAsset(mExplosionTx, this, "explosion.png", 0, 0, 7, 2);
        // Starts off screen. The tick moves it to the blast point and steps through its 14 tiles.
        mExplosionSp = new TiledSprite(-1000, 0, G.getX(58f), G.getY(52f), mExplosionRg);
        mScene.getLayer(0).addEntity(mExplosionSp);
        mEngine.getTextureManager().loadTexture(mExplosionTx);

        //Explosion soldier sprites
        final Texture[] mExploSoldTx = new Texture[4];
        // Four death-animation sheets, each 3x3. createSoldier picks one of two for each walking
        // sheet, and killSoldier positions by the same index.
        mExploSoldRg = new TiledTextureRegion[4];
        mExploSoldTx[0] = new Texture(texSize128, texSize256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        //Size 34x40
        mExploSoldRg[0] = TextureRegionFactory.createTiledFromAsset(mExploSoldTx[0], this, "explo0.png", 0, 0, 3, 3);
        for (i = 1; i < 4; i++) {
            mExploSoldTx[i] = new Texture(texSize256, texSize256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
            mExploSoldRg[i] = TextureRegionFactory.createTiledFromAsset(mExploSoldTx[i], this, "explo" + i + ".png", 0, 0, 3, 3);
        }
        mEngine.getTextureManager().loadTextures(mExploSoldTx);

        //Black for win and lose events
        final Texture mBlackTx = new Texture(texSize16, texSize16, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        final TextureRegion mBlackRg = TextureRegionFactory.createFromAsset(mBlackTx, this, "black.png", 0, 0);
        // Full-screen overlay, hidden until endGame makes it visible behind the result texts and
        // buttons.
        mBlackSp = new Sprite(0, 0, G.getX(480f), G.getY(320f), mBlackRg);
        mEngine.getTextureManager().loadTexture(mBlackTx);

        //Progress bar sprite
        final Texture mBarProTx = new Texture(texSize256, texSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        final TextureRegion mBarProRg = TextureRegionFactory.createFromAsset(mBarProTx, this, "barra_progreso.png", 0, 0);
        // Frame of the power bar. mBarSp inside it starts 122 units wide, the top of the power
        // range, and the tick narrows it to the current power.
        mBarProSp = new Sprite(G.getX(40f), G.getY(290f), G.getX(128f), G.getY(16f), mBarProRg);
        mEngine.getTextureManager().loadTexture(mBarProTx);
        final Texture mBarTx = new Texture(texSize256, texSize16, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        final TextureRegion mBarRg = TextureRegionFactory.createFromAsset(mBarTx, this, "barra.png", 0, 0);
        mBarSp = new Sprite(G.getX(43f), G.getY(293f), G.getX(122f), G.getY(10f), mBarRg);
        mEngine.getTextureManager().loadTexture(mBarTx);

        //Pause sprite
        final Texture mPauseTx = new Texture(texSize128, texSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        final TiledTextureRegion mPauseRg = TextureRegionFactory.createTiledFromAsset(mPauseTx, this, "pause.png", 0, 0, 2, 1);
        // Toggles pause on finger down by removing or re-adding the game loop. onSceneTouchEvent
        // also ignores touches while pause is true, so nothing moves or fires during a pause.
        mPauseSp = new TiledSprite(G.getX(420f), G.getY(278f), G.getX(40f), G.getY(40f), mPauseRg) {
            @Override
            public boolean onAreaTouched(final TouchEvent event, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                super.onAreaTouched(event, pTouchAreaLocalX, pTouchAreaLocalY);
                if (event.getAction() == TouchEvent.ACTION_DOWN) {
                    pause = !pause;
                    if (pause) {
                        mEngine.unregisterUpdateHandler(handleGame);
                        mPauseSp.setCurrentTileIndex(1);
                    } else {
                        mEngine.registerUpdateHandler(handleGame);
                        mPauseSp.setCurrentTileIndex(0);
                    }
                    if (mSounds != null) mSounds[5].play();
                }
                return true;
            }
        };
        mEngine.getTextureManager().loadTexture(mPauseTx);

        //Reset sprite for reset the game
        final Texture mResetTx = new Texture(texSize64, texSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        final TextureRegion mResetRg = TextureRegionFactory.createFromAsset(mResetTx, this, "reset.png", 0, 0);
        // Restarts the same level by launching a fresh instance of this activity and finishing the
        // current one. The isFinishing check stops repeated taps from starting more than one.
        mResetSp = new Sprite(G.getX(360f), G.getY(278f), G.getX(40f), G.getY(40f), mResetRg) {
            @Override
            public boolean onAreaTouched(final TouchEvent event, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                super.onAreaTouched(event, pTouchAreaLocalX, pTouchAreaLocalY);
                if (event.getAction() == TouchEvent.ACTION_DOWN && !isFinishing()) {
                    if (mSounds != null) mSounds[5].play();
                    // Half alpha shows the press. The blend function set below is what makes the
                    // alpha visible.
                    mResetSp.setAlpha(0.5f);
                    startActivity(new Intent(World1.this, World1.class));
                    finish();
                }
                return true;
            }
        };
        mResetSp.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        mEngine.getTextureManager().loadTexture(mResetTx);

        //Menu sprite for go to the main menu
        final Texture mMenuTx = new Texture(texSize64, texSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        final TextureRegion mMenuRg = TextureRegionFactory.createFromAsset(mMenuTx, this, "men.png", 0, 0);
        // Returns to the Menu activity and finishes this one, guarded by isFinishing like the
        // reset button.
        mMenuSp = new Sprite(G.getX(300f), G.getY(278f), G.getX(40f), G.getY(40f), mMenuRg) {
            @Override
            public boolean onAreaTouched(final TouchEvent event, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                super.onAreaTouched(event, pTouchAreaLocalX, pTouchAreaLocalY);
                if (event.getAction() == TouchEvent.ACTION_DOWN && !isFinishing()) {
                    if (mSounds != null) mSounds[5].play();
                    mMenuSp.setAlpha(0.5f);
                    startActivity(new Intent(World1.this, Menu.class));
                    finish();
                }
                return true;
            }
        };
        mMenuSp.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        mEngine.getTextureManager().loadTexture(mMenuTx);

        //Next button sprite to go to next level
        final Texture mNextTx = new Texture(texSize64, texSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        //Size 60x60
        final TextureRegion mNextRg = TextureRegionFactory.createFromAsset(mNextTx, this, "cont.png", 0, 0);
        // Starts off screen and is only placed by endGame on a win. It advances G.level and opens
        // World1 again for levels below 10, otherwise World2. Example: finishing level 9 raises
        // G.level to 10 and opens World2.
        mNextSp = new Sprite(-1000, 0, G.getX(60f), G.getY(60f), mNextRg) {
            @Override
            public boolean onAreaTouched(final TouchEvent event, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                super.onAreaTouched(event, pTouchAreaLocalX, pTouchAreaLocalY);
                if (event.getAction() == TouchEvent.ACTION_DOWN && !isFinishing()) {
                    if (mSounds != null) mSounds[5].play();
                    mNextSp.setAlpha(0.5f);
                    G.level++;
                    if (G.level < 10) {
                        startActivity(new Intent(World1.this, World1.class));
                    } else {
                        startActivity(new Intent(World1.this, World2.class));
                    }
                    finish();
                }
                return true;
            }
        };
        mNextSp.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        mEngine.getTextureManager().loadTexture(mNextTx);

        //Text for show actual level
        final Texture mLevelTx = new Texture(texSize256, texSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        final Font mFontLv = new Font(mLevelTx, Typeface.create(Typeface.createFromAsset(this.getAssets(), "fonts/stencil.ttf"), Typeface.BOLD), G.getY(20f), true, Color.rgb(119, 70, 36));
        // Level 5 is shown as "Level  2_1", because 4 is subtracted from G.level.
        mLevel = new Text(G.getX(10f), G.getY(10f), mFontLv, "Level  2_" + (G.level - 4));
        mEngine.getTextureManager().loadTextures(mLevelTx);
        mEngine.getFontManager().loadFont(mFontLv);

        //Text for show "Tap to drop"
        final Texture mPowerTx = new Texture(texSize256, texSize32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        final Font mFontPw = new Font(mPowerTx, Typeface.create(Typeface.createFromAsset(this.getAssets(), "fonts/stencil.ttf"), Typeface.BOLD), G.getY(20f), true, Color.rgb(119, 70, 36));
        // Hint shown while a grenade is flying, telling the player that a tap stops it.
        mPower = new Text(G.getX(310f), G.getY(60f), mFontPw, "TAP to drop!");
        mEngine.getTextureManager().loadTextures(mPowerTx);
        mEngine.getFontManager().loadFont(mFontPw);

        //Show grenade that you have
        mShootSp = new Sprite[3];
        for (i = 0; i < 3; i++) {
            // Three grenade icons at x 10, 26 and 42. The tick removes one for each throw.
            mShootSp[i] = new Sprite(-1000, 0, G.getX(16f), G.getY(16f), mGrenadeRg.clone());
            mShootSp[i].setPosition(G.getX(i * 16 + 10), G.getY(42f));
        }
        mEngine.getTextureManager().loadTexture(mGrenadeTx);

        //Succeed
        final Texture mSucceedTx = new Texture(texSize256, texSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        final Font mFontSd = new Font(mSucceedTx, Typeface.create(Typeface.createFromAsset(this.getAssets(), "fonts/stencil.ttf"), Typeface.BOLD), G.getY(50f), true, Color.WHITE);
        // Built off screen. endGame centers it by subtracting its rotation center from the target
        // point.
        mSucceed = new Text(-1000, 0, mFontSd, "SUCCEED", HorizontalAlign.CENTER);
        mEngine.getTextureManager().loadTextures(mSucceedTx);
        mEngine.getFontManager().loadFont(mFontSd);

        //Stars for grade your shoot
        final Texture mStarTx = new Texture(texSize64, texSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        final TextureRegion mStarRg = TextureRegionFactory.createFromAsset(mStarTx, this, "star.png", 0, 0);
        mStarSp = new Sprite[3];
        for (i = 0; i < 3; i++) {
            // Each star gets its own region clone. endGame moves stars on screen one after
            // another.
            mStarSp[i] = new Sprite(-1000, 0, G.getX(64f), G.getY(64f), mStarRg.clone());
        }
        mEngine.getTextureManager().loadTexture(mStarTx);

        //Failed
        final Texture mFailedTx = new Texture(texSize256, texSize64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        final Font mFontFd = new Font(mFailedTx, Typeface.create(Typeface.createFromAsset(this.getAssets(), "fonts/stencil.ttf"), Typeface.BOLD), G.getY(50f), true, Color.WHITE);
        mFailed = new Text(-1000, 0, mFontFd, "FAILED", HorizontalAlign.CENTER);
        mEngine.getTextureManager().loadTextures(mFailedTx);
        mEngine.getFontManager().loadFont(mFontFd);

        //Audio section
        try {
            //Background music
            mMusic = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "sounds/primavera.ogg");
            // Music is created before the sounds, so if a sound fails to load the music may
            // already be playing while mSounds ends up null.
            mMusic.setLooping(true);
            // Music plays at one tenth of the G.volume level used for the effects.
            mMusic.setVolume(0.1f * G.volume);
            mMusic.play();

            //SFX: Path and all sounds
            SoundFactory.setAssetBasePath("sounds/");
            // Fourteen slots, matching the index list on the mSounds field. The volume loop below
            // assumes every slot was filled.
            mSounds = new Sound[14];
            mSounds[0] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "throw.ogg");
            mSounds[1] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "explosion.ogg");
            mSounds[2] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "scream0.ogg");
            mSounds[3] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "scream1.ogg");
            mSounds[4] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "scream2.ogg");
            mSounds[5] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "correct.ogg");
            mSounds[6] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "star.ogg");
            mSounds[7] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "win.ogg");
            mSounds[8] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "lose.ogg");
            mSounds[9] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "angle.ogg");
            mSounds[10] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "wood.ogg");
            mSounds[11] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "plastic.ogg");
            mSounds[12] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "concrete.ogg");
            mSounds[13] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "granada.ogg");
            //Load volume for all sounds
            for (i = 0; i < mSounds.length; i++) {
                mSounds[i].setVolume(G.volume);
            }
        } catch (final Exception e) {
            // Any loading exception turns off all effects, and the null checks at each play call
            // skip them.
            mSounds = null;
        }
    }

    /**
     * Builds the physics world and shows the scene at once, with the camera on the targets.
     * Interaction and the game loop only start 3 s later, when the posted Runnable attaches the
     * HUD and registers handleGame, the contact listener and the touch listener. Until then no
     * physics steps run and touches are not delivered.
     */
    @Override
    public Scene onLoadScene() {

        //Create general box2d aspects
        createWorld();

        //Loads the scene and then displays it.
        mEngine.setScene(mScene);
        //After 3 seconds, runs the Runnable below.
        final Handler handler = new Handler();
        // Runs once, after the delay. It is the only place that attaches the HUD and starts
        // gameplay.
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                //HUD black overlay, hidden until the game ends
                mHUD.getTopLayer().addEntity(mBlackSp);
                // Added first so that the buttons and texts added after it are drawn above it once
                // endGame shows it.
                mBlackSp.setVisible(false);

                //HUD Progress bar
                mHUD.getTopLayer().addEntity(mBarSp);
                mHUD.getTopLayer().addEntity(mBarProSp);

                //HUD Pause sprite
                mHUD.getTopLayer().addEntity(mPauseSp);
                //HUD Reset sprite
                mHUD.getTopLayer().addEntity(mResetSp);
                //HUD Menu sprite
                mHUD.getTopLayer().addEntity(mMenuSp);
                //HUD Next sprite
                mHUD.getTopLayer().addEntity(mNextSp);

                //HUD Text for level
                mHUD.getTopLayer().addEntity(mLevel);
                //HUD Text for "Tap to drop"
                mHUD.getTopLayer().addEntity(mPower);
                // Stays hidden until a grenade is thrown.
                mPower.setVisible(false);

                //HUD Text for show if you have success on this level
                mHUD.getTopLayer().addEntity(mSucceed);
                //HUD Text for show if you have failed this level
                mHUD.getTopLayer().addEntity(mFailed);

                //HUD Grenades that you have and their respectly stars
                for (byte i = 0; i < 3; i++) {
                    // Shot icons and stars share the HUD. The stars stay at x -1000 until a win.
                    mHUD.getTopLayer().addEntity(mShootSp[i]);
                    mHUD.getTopLayer().addEntity(mStarSp[i]);
                }

                // HUD items stay fixed on screen while the camera pans, and the touch areas below
                // receive taps in screen space.
                mCamera.setHUD(mHUD);
                //We need register the button for touch event
                mCamera.getHUD().registerTouchArea(mPauseSp);
                mCamera.getHUD().registerTouchArea(mResetSp);
                mCamera.getHUD().registerTouchArea(mMenuSp);
                mCamera.getHUD().registerTouchArea(mNextSp);
                //Start the game loop
                mEngine.registerUpdateHandler(handleGame);
                //Setup the catcher of all contact to the world.
                mWorld.setContactListener(mContacts);
                //This is so that we're notified when the Scene is touched
                mScene.setOnSceneTouchListener(World1.this);
                System.gc();
                // Removes any pending copy of this Runnable from the handler after it has run.
                handler.removeCallbacks(this);
            }
        };
        // 3000 ms delay before gameplay starts.
        handler.postDelayed(r, 3000);

        //This sets the center point for our camera. Change it to change where the camera will "look at" the world.
        mCamera.setCenter(G.getX(720f), G.getY(160f));
        // The returned scene is the one already set on the engine above.
        return mScene;
    }

    /**
     * Builds all Box2D bodies for the current G.level. The order matters: the floor first, then
     * the grenade with restitution 0.1, then the helpers after restitution is set to 0, which
     * every later fixture keeps. The level cases must allocate walls, soldiers and their parallel
     * arrays before calling createDynamic and createSoldier, which fill them by index. The shapes
     * are disposed at the end, so no body can be made from them afterwards.
     */
    public void createWorld() {
        //Floor
        createStatic(960f, 45f, 960f, 320f);

        //This is Grenade.
        circle.setRadius(6.0f);
        // Starts far off to the side and inactive. handleGame moves it to the barrel and switches
        // it on at each throw.
        bodyDef.position.x = -1000f;
        bodyDef.position.y = 0f;
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        grenade = mWorld.createBody(bodyDef);
        fixt.shape = circle;
        // All dynamic bodies use density 0.0005, so obstacles, soldiers, the grenade and the
        // helpers have comparable masses for their sizes.
        fixt.density = 0.0005f;
        fixt.restitution = 0.1f;
        grenade.createFixture(fixt);
        grenade.setAngularDamping(0.4f);
        // 88 is the id that the contact listener treats as the grenade.
        grenade.setUserData(88);
        grenade.setActive(false);

        //This are Aux objects to the explotion.
        fixt.restitution = 0.0f;
        // Eight helpers, one for each push direction in the tick's detonation step. Id 77 does not
        // match any sound or kill test in the listener.
        auxs = new Body[8];
        for (byte i = 0; i < 8; i++) {
            circle.setRadius(6.0f);
            bodyDef.position.x = -100f;
            bodyDef.position.y = 0f;
            bodyDef.type = BodyDef.BodyType.DynamicBody;
            auxs[i] = mWorld.createBody(bodyDef);
            fixt.shape = circle;
            fixt.density = 0.0005f;
            auxs[i].createFixture(fixt);
            auxs[i].setAngularDamping(0.4f);
            auxs[i].setUserData(77);
            auxs[i].setActive(false);
        }

        //Specific point of each level
        int nWalls;
        switch (G.level) {
            // Level 5: a pillar of half size 32 by 64 whose top is at y 147, a ball of radius 16
            // resting on it (idSprite 2 is a circle), and one nine-frame soldier on the floor.
            case 5: {
                //Static walls
                createStatic(32f, 64f, 720f, 211f);
                //Dynamic obstacles
                nWalls = 1;
                walls = new Body[nWalls];
                mWallSp = new Sprite[nWalls];
                hWidths = new float[nWalls];
                hHeights = new float[nWalls];
                // Soldiers at y 255 with half height 20 rest on the floor's top edge at 275 (320
                // minus 45).
                createDynamic(16f, 16f, 720f, 131f, 2, 0);
                //Soldiers
                goal = 1;
                soldiers = new Body[goal];
                mSoldierSp = new TiledSprite[goal];
                mExploSoldSp = new TiledSprite[goal];
                toGone = new byte[goal];
                nineFrameSoldier = new boolean[goal];
                createSoldier(778f, 255f, 1, 0);
                break;
            }
            case 6: {
                //Static triangles
                vxTri[0].set(32f, -48f);
                // Right triangle of 64 by 96 that spans x 630 to 694 and y 179 to 275, matching
                // the muro6 sprite placed at (630, 179). The second triangle mirrors it at x 746
                // to 810.
                vxTri[1].set(32f, 48f);
                vxTri[2].set(-32f, 48f);
                poly.set(vxTri);
                bodyDef.position.x = 662f;
                bodyDef.position.y = 227f;
                bodyDef.type = BodyDef.BodyType.StaticBody;
                Body body = mWorld.createBody(bodyDef);
                fixt.shape = poly;
                body.createFixture(fixt);
                body.setUserData(-1);
                vxTri[0].set(-32f, -48f);
                vxTri[1].set(32f, 48f);
                vxTri[2].set(-32f, 48f);
                poly.set(vxTri);
                bodyDef.position.x = 778f;
                bodyDef.position.y = 227f;
                bodyDef.type = BodyDef.BodyType.StaticBody;
                body = mWorld.createBody(bodyDef);
                fixt.shape = poly;
                body.createFixture(fixt);
                body.setUserData(-1);
                //Dynamic obstacles
                nWalls = 4;
                walls = new Body[nWalls];
                mWallSp = new Sprite[nWalls];
                hWidths = new float[nWalls];
                hHeights = new float[nWalls];
                // Four 16 by 64 planks, two stacked on each side of the soldier, using sprites 13
                // and 8.
                createDynamic(8f, 32f, 702f, 243f, 13, 0);
                createDynamic(8f, 32f, 702f, 179f, 13, 1);
                createDynamic(8f, 32f, 738f, 243f, 8, 2);
                createDynamic(8f, 32f, 738f, 179f, 8, 3);
                //Soldiers
                goal = 1;
                soldiers = new Body[goal];
                mSoldierSp = new TiledSprite[goal];
                mExploSoldSp = new TiledSprite[goal];
                toGone = new byte[goal];
                nineFrameSoldier = new boolean[goal];
                createSoldier(720f, 255f, 0, 0);
                break;
            }
            case 7: {
                //Static walls
                createStatic(32f, 32f, 720f, 243f);
                // Level 7: two stepped static blocks, three stacked pairs of crates and three
                // soldiers placed higher on each step.
                createStatic(32f, 64f, 784f, 211f);
                //Dynamic obstacles
                nWalls = 6;
                walls = new Body[nWalls];
                mWallSp = new Sprite[nWalls];
                hWidths = new float[nWalls];
                hHeights = new float[nWalls];
                createDynamic(16f, 16f, 640f, 259f, 1, 0);
                createDynamic(16f, 16f, 640f, 227f, 1, 1);
                createDynamic(16f, 16f, 704f, 195f, 6, 2);
                createDynamic(16f, 16f, 704f, 163f, 6, 3);
                createDynamic(16f, 16f, 768f, 131f, 11, 4);
                createDynamic(16f, 16f, 768f, 99f, 11, 5);
                //Soldiers
                goal = 3;
                soldiers = new Body[goal];
                mSoldierSp = new TiledSprite[goal];
                mExploSoldSp = new TiledSprite[goal];
                toGone = new byte[goal];
                nineFrameSoldier = new boolean[goal];
                createSoldier(670f, 255f, 0, 0);
                createSoldier(734f, 191f, 0, 1);
                createSoldier(798f, 127f, 1, 2);
                break;
            }
            case 8: {
                //Static walls
                createStatic(32f, 64f, 570f, 211f);
                // Level 8: three pillars, the middle one hanging from y 0 to 128, a plank of 128
                // by 16 balanced under a ball (sprite 12), two balls (sprite 7) and four soldiers
                // on the floor.
                createStatic(32f, 64f, 720f, 64f);
                createStatic(32f, 64f, 870f, 211f);
                //Dynamic obstacles
                nWalls = 4;
                walls = new Body[nWalls];
                mWallSp = new Sprite[nWalls];
                hWidths = new float[nWalls];
                hHeights = new float[nWalls];
                createDynamic(16f, 16f, 720f, 259f, 12, 0);
                createDynamic(64f, 8f, 720f, 235f, 0, 1);
                createDynamic(16f, 16f, 672f, 211f, 7, 2);
                createDynamic(16f, 16f, 768f, 211f, 7, 3);

                //Soldiers
                goal = 4;
                soldiers = new Body[goal];
                mSoldierSp = new TiledSprite[goal];
                mExploSoldSp = new TiledSprite[goal];
                toGone = new byte[goal];
                nineFrameSoldier = new boolean[goal];
                createSoldier(547f, 127f, 1, 0);
                createSoldier(593f, 127f, 1, 1);
                createSoldier(847f, 127f, 0, 2);
                createSoldier(893f, 127f, 0, 3);
                break;
            }
            case 9: {
                //Static walls
                createStatic(32f, 64f, 570f, 211f);
                // Level 9: three pillars and two 128 by 64 ledges, two balls and three soldiers,
                // one of them on the right ledge at y 127.
                createStatic(32f, 64f, 720f, 211f);
                createStatic(32f, 64f, 870f, 211f);
                createStatic(64f, 32f, 688f, 179f);
                createStatic(64f, 32f, 838f, 179f);
                //Dynamic obstacles
                nWalls = 2;
                walls = new Body[nWalls];
                mWallSp = new Sprite[nWalls];
                hWidths = new float[nWalls];
                hHeights = new float[nWalls];
                createDynamic(16f, 16f, 570f, 131f, 2, 0);
                createDynamic(16f, 16f, 720f, 131f, 12, 1);
                //Soldiers
                goal = 3;
                soldiers = new Body[goal];
                mSoldierSp = new TiledSprite[goal];
                mExploSoldSp = new TiledSprite[goal];
                toGone = new byte[goal];
                nineFrameSoldier = new boolean[goal];
                createSoldier(634f, 255f, 0, 0);
                createSoldier(784f, 255f, 0, 1);
                createSoldier(870f, 127f, 0, 2);
                break;
            }
        }

        //Dispose the Polygon/Circle Shape
        poly.dispose();
        // From here on the shapes cannot be reused, so createStatic, createDynamic and
        // createSoldier only work inside this method.
        circle.dispose();
    }

    /**
     * Kills soldier id only if it is moving faster than 14 units per second and its explosion
     * sprite is still at the off-screen x, which stops one soldier from being counted twice. On a
     * kill it lowers goal, places the explosion sprite around the body and sets toGone to 8 so
     * that the tick switches the body off and plays the death frames.
     */
    public void killSoldier(final int id) {
        if (soldiers[id].getLinearVelocity().len() > 14f && mExploSoldSp[id].getX() < 0f) {
            goal--;
            if (goal == 0) {
                // Killing the last soldier sets an 80-tick end, replacing any pending 180-tick
                // timer, so a win ends sooner.
                toEnd = 80;
            }
            killPos.set(soldiers[id].getPosition());
            // Before the kill, toGone still holds the variant chosen in createSoldier. Each offset
            // matches the rotation center that createSoldier gave that sprite, which puts the
            // pivot on the body center. Example: variant 0 is 34 by 40 and is offset by (16, 20).
            switch (toGone[id]) {
                case 0: {
                    mExploSoldSp[id].setPosition(G.getX(killPos.x - 16), G.getY(killPos.y - 20));
                    break;
                }
                case 1: {
                    //Size 66x48
                    mExploSoldSp[id].setPosition(G.getX(killPos.x - 28), G.getY(killPos.y - 28));
                    break;
                }
                case 2: {
                    //Size 64x63
                    mExploSoldSp[id].setPosition(G.getX(killPos.x - 28), G.getY(killPos.y - 43));
                    break;
                }
                case 3: {
                    //Size 62x56
                    mExploSoldSp[id].setPosition(G.getX(killPos.x - 31), G.getY(killPos.y - 36));
                    break;
                }
            }
            // The explosion sprite takes the soldier's tilt at the moment of death.
            mExploSoldSp[id].setRotation(soldiers[id].getAngle() * toDeg);
            toGone[id] = 8;
            // getRandom(1.6, 4.4) rounds to 2, 3 or 4, one of the three screams.
            if (mSounds != null) mSounds[getRandom(1.6, 4.4)].play();
        }
    }

    /**
     * Shows the result screen on the UI thread. It stops the game loop, hides the play HUD,
     * enlarges the menu and reset buttons, and branches on goal: zero is a win with stars and a
     * saved grade, anything else is a loss.
     */
    public void endGame() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mEngine.unregisterUpdateHandler(handleGame);
                //Clean all HUD sprites
                mBlackSp.setVisible(true);
                // HUD items are hidden by moving them to x -1000, not by making them invisible.
                mLevel.setPosition(-1000, 0);
                mShootSp[0].reset();
                mShootSp[1].reset();
                mShootSp[2].reset();
                mBarProSp.setPosition(-1000, 0);//Hidden
                mBarSp.setPosition(-1000, 0);//Hidden
                mPauseSp.setPosition(-1000, 0);//Hidden
                // Menu and reset grow from 40 to 60 units to match the next button on the result
                // screen.
                mMenuSp.setWidth(G.getX(60f));
                mMenuSp.setHeight(G.getY(60f));
                mResetSp.setWidth(G.getX(60f));
                mResetSp.setHeight(G.getY(60f));
                if (goal == 0) {
                    // Centers the text on (240, 80) by subtracting its rotation center.
                    mSucceed.setPosition(G.getX(240f) - mSucceed.getRotationCenterX(), G.getY(80f) - mSucceed.getRotationCenterY());
                    mMenuSp.setPosition(G.getX(130f), G.getY(220f));
                    mResetSp.setPosition(G.getX(210f), G.getY(220f));
                    mNextSp.setPosition(G.getX(290f), G.getY(220f));
                    if (mSounds != null) mSounds[7].play();
                    // Stars appear in a chain. The first appears when the 1.2 s scale from 1.5 to
                    // 1 ends, and each later one appears 0.5 s after the previous one only if
                    // enough shots are left. The count is shoots plus 1: 0 left gives 1 star and 2
                    // left gives 3.
                    mSucceed.addShapeModifier(new ScaleModifier(1.2f, 1.5f, 1f, new IShapeModifier.IShapeModifierListener() {
                        @Override
                        public void onModifierFinished(final IModifier<IShape> pModifier, final IShape pItem) {
                            mStarSp[0].setPosition(G.getX(114f), G.getY(130f));//Star1
                            if (mSounds != null) mSounds[6].play();
                            if (shoots > 0) {
                                mStarSp[0].addShapeModifier(new DelayModifier(0.5f, new IShapeModifier.IShapeModifierListener() {
                                    @Override
                                    public void onModifierFinished(final IModifier<IShape> pModifier, final IShape pItem) {
                                        mStarSp[1].setPosition(G.getX(208f), G.getY(130f));//Star2
                                        if (mSounds != null) mSounds[6].play();
                                        if (shoots > 1) {
                                            mStarSp[1].addShapeModifier(new DelayModifier(0.5f, new IShapeModifier.IShapeModifierListener() {
                                                @Override
                                                public void onModifierFinished(final IModifier<IShape> pModifier, final IShape pItem) {
                                                    mStarSp[2].setPosition(G.getX(302f), G.getY(130f));//Star3
                                                    if (mSounds != null) mSounds[6].play();
                                                }
                                            }));
                                        }
                                    }
                                }));
                            }
                        }
                    }));

                    //Saves result to the character string in G
                    final char[] st = G.stages.toCharArray();
                    // The grade written at G.level is one more than the star count: '2' for 1
                    // star, '3' for 2 and '4' for 3.
                    if (shoots == 0) {
                        st[G.level] = '2';
                    } else if (shoots == 1) {
                        st[G.level] = '3';
                    } else {
                        st[G.level] = '4';
                    }
                    //If the next level is still locked (0), unlock it
                    if (G.level < 24 && st[G.level + 1] == '0') {
                        // Unlocks the next level only if it is still '0', so a better grade there
                        // is never overwritten. The bound of 24 keeps G.level + 1 inside the
                        // string.
                        st[G.level + 1] = '1';
                    }
                    //Used to store data
                    final SharedPreferences settings = getSharedPreferences("EXPLOSIVE_GRENADES", MODE_PRIVATE);
                    //Str. array converted to Str. and updated in SharedPreferences
                    G.stages = String.valueOf(st);
                    // The updated string is stored under the key "stages". commit writes it before
                    // returning.
                    final SharedPreferences.Editor editor = settings.edit();
                    editor.putString("stages", G.stages);
                    editor.commit();
                } else {//Failed
                    mFailed.setPosition(G.getX(240f) - mFailed.getRotationCenterX(), G.getY(110f) - mFailed.getRotationCenterY());
                    // The failure text shrinks from 1.5 to 1 over 1.5 s, and only the menu and
                    // reset buttons are offered.
                    mFailed.addShapeModifier(new ScaleModifier(1.5f, 1.5f, 1f));
                    mMenuSp.setPosition(G.getX(170f), G.getY(180));
                    mResetSp.setPosition(G.getX(250f), G.getY(180));
                    if (mSounds != null) mSounds[8].play();
                }
            }
        });
    }

    /**
     * Turns touches into aim, throw, mid-air stop or a return pan. Touches count only when not
     * paused and when shots remain or a grenade is still flying. Release events act. Other events
     * while the camera is at the cannon aim the barrel. Every touch is reported as handled.
     */
    @Override
    public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
        if (!pause && (shoots != 0 || isFlying)) {
            if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
                // The cannon view takes priority: a release there always requests a throw, which
                // the tick then performs.
                if (cameraCenter == 240) {
                    throwin = true;
                } else if (isFlying) {
                    // A release while the grenade flies requests the mid-air stop handled by the
                    // tick.
                    hasPower = true;
                } else if (cameraCenter == 720 && toExplode < 30) {
                    // From the target view, a release pans back to the cannon only once the fuse
                    // is below 30 ticks or idle at -15, so the camera does not leave during most
                    // of a flight.
                    System.gc();
                    cameraWay = 1;
                }
            } else {
                if (cameraCenter == 240) {
                    // Angle from the barrel pivot (104, 260) to the finger. With y pointing down,
                    // touches above the pivot give negative angles.
                    angle = (float) Math.atan2(pSceneTouchEvent.getY() - G.getY(260f), pSceneTouchEvent.getX() - G.getX(104f));
                    // Clamped to the range from 0 (level, to the right) to -1.3 radians (about 74
                    // degrees up). Touches below the pivot or behind it end up at a limit.
                    if (angle > 0) {
                        angle = 0;
                    } else if (angle < -1.3f) {
                        angle = -1.3f;
                    }
                    // Changes under 0.05 radians are ignored, which cuts down on repeated aim
                    // sounds and tiny rotations while the finger moves.
                    if (angle < angleBef - 0.05 || angle > angleBef + 0.05) {
                        if (mSounds != null) mSounds[9].play();
                        angleBef = angle;
                        mEarSp.setRotation(angle * toDeg);
                        isFlying = false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Adds a static box with half size hw by hh centered at (px, py), tagged -1 so that the
     * contact listener treats it as wall or floor. It reuses the shared fixt, so it takes whatever
     * density and restitution were last set.
     */
    public void createStatic(final float hw, final float hh, final float px, final float py) {
        poly.setAsBox(hw, hh);
        bodyDef.position.x = px;
        bodyDef.position.y = py;
        bodyDef.type = BodyDef.BodyType.StaticBody;
        final Body body = mWorld.createBody(bodyDef);
        fixt.shape = poly;
        body.createFixture(fixt);
        body.setUserData(-1);
    }

    /**
     * Adds the dynamic obstacle at index idBody, with shape and image picked by idSprite: 4, 9 and
     * 14 make a triangle, 2, 7 and 12 make a circle of radius hw, and anything else makes a box.
     * It also records the half extents and creates the matching sprite. The user data is idSprite,
     * which keeps obstacles in the 0 to 14 range that the impact-sound test expects.
     */
    public void createDynamic(final float hw, final float hh, final float px, final float py, final int idSprite, final int idBody) {
        // Triangle with its apex at the top center (0, -hh) and its base along the bottom edge,
        // since y points down.
        if (idSprite == 4 || idSprite == 9 || idSprite == 14) {
            vxTri[0].set(0f, -hh);
            vxTri[1].set(hw, hh);
            vxTri[2].set(-hw, hh);
            poly.set(vxTri);
            bodyDef.position.x = px;
            bodyDef.position.y = py;
            bodyDef.type = BodyDef.BodyType.DynamicBody;
            walls[idBody] = mWorld.createBody(bodyDef);
            fixt.shape = poly;
            fixt.density = 0.0005f;
            walls[idBody].createFixture(fixt);
        } else if (idSprite == 2 || idSprite == 7 || idSprite == 12) {
            // Circles use hw as the radius and ignore hh for the shape, although hh still sizes
            // the sprite.
            circle.setRadius(hw);
            bodyDef.position.x = px;
            bodyDef.position.y = py;
            bodyDef.type = BodyDef.BodyType.DynamicBody;
            walls[idBody] = mWorld.createBody(bodyDef);
            fixt.shape = circle;
            fixt.density = 0.0005f;
            walls[idBody].createFixture(fixt);
        } else {
            // setAsBox takes half sizes, so a call with hw 16 and hh 16 makes a 32 by 32 box.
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
        // The sprite's top-left corner is the center minus the half extents, the same conversion
        // the tick applies while the body moves.
        mWallSp[idBody] = new Sprite(G.getX(px - hw), G.getY(py - hh), G.getX(hw * 2f), G.getY(hh * 2f), mWallRg[idSprite].clone());
        mScene.getLayer(0).addEntity(mWallSp[idBody]);
        // Circles get less angular damping, 0.1 against 0.4, so balls keep rolling longer than
        // boxes or triangles.
        if (idSprite == 2 || idSprite == 7 || idSprite == 12) {
            walls[idBody].setAngularDamping(0.1f);
        } else {
            walls[idBody].setAngularDamping(0.4f);
        }
        walls[idBody].setUserData(idSprite);
    }

    /**
     * Adds soldier idBody at (px, py) as a 18 by 40 box. idSprite 0 uses the four-frame walk and
     * randomly takes explosion variant 1 or 2, while idSprite 1 uses the nine-frame walk and
     * randomly takes variant 0 or 3. The variant is stored in toGone, and killSoldier positions by
     * it.
     */
    public void createSoldier(final float px, final float py, final int idSprite, final int idBody) {
        poly.setAsBox(9, 20f);
        bodyDef.position.x = px;
        bodyDef.position.y = py;
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        soldiers[idBody] = mWorld.createBody(bodyDef);
        fixt.shape = poly;
        fixt.density = 0.0005f;
        soldiers[idBody].createFixture(fixt);
        // Both walking sprites are offset by (17, 22) from the body. The nine-frame one is 40 wide
        // against 34 for the other.
        if (idSprite == 0) {
            nineFrameSoldier[idBody] = false;
            mSoldierSp[idBody] = new TiledSprite(G.getX(px - 17f), G.getY(py - 22f), G.getX(34f), G.getY(44f), mSoldierRg[idSprite].clone());
            // Random 50/50 choice between the two explosion sheets for this walk style. Each
            // rotation center matches the offset that killSoldier applies for that variant.
            if (Math.random() > 0.5d) {
                //Size 66x48
                mExploSoldSp[idBody] = new TiledSprite(-1000, 0, G.getX(66f), G.getY(48f), mExploSoldRg[1].clone());
                mExploSoldSp[idBody].setRotationCenter(G.getX(28f), G.getY(28f));
                toGone[idBody] = 1;
            } else {
                //Size 64x63
                mExploSoldSp[idBody] = new TiledSprite(-1000, 0, G.getX(64f), G.getY(63f), mExploSoldRg[2].clone());
                mExploSoldSp[idBody].setRotationCenter(G.getX(28f), G.getY(43f));
                toGone[idBody] = 2;
            }
        } else {
            nineFrameSoldier[idBody] = true;
            mSoldierSp[idBody] = new TiledSprite(G.getX(px - 17f), G.getY(py - 22f), G.getX(40f), G.getY(44f), mSoldierRg[idSprite].clone());
            if (Math.random() > 0.5d) {
                //Size 34x40
                mExploSoldSp[idBody] = new TiledSprite(-1000, 0, G.getX(34f), G.getY(40f), mExploSoldRg[0].clone());
                mExploSoldSp[idBody].setRotationCenter(G.getX(16f), G.getY(20f));
                toGone[idBody] = 0;
            } else {
                //Size 62x56
                mExploSoldSp[idBody] = new TiledSprite(-1000, 0, G.getX(62f), G.getY(56f), mExploSoldRg[3].clone());
                mExploSoldSp[idBody].setRotationCenter(G.getX(31f), G.getY(36f));
                toGone[idBody] = 3;
            }
        }
        // The explosion sprite is added after the walking sprite and waits off screen until
        // killSoldier moves it.
        mScene.getLayer(0).addEntity(mSoldierSp[idBody]);
        mScene.getLayer(0).addEntity(mExploSoldSp[idBody]);
        soldiers[idBody].setAngularDamping(0.4f);
        // User data idBody + 99 lets beginContact recognise soldiers as any id above 98 and
        // recover the index by subtracting 99.
        soldiers[idBody].setUserData(idBody + 99);
    }

    /**
     * Returns a random integer from inf to sup by scaling Math.random, which is in [0, 1), and
     * rounding. Bounds of .6 and .4 give each end integer a 0.9 share against 1.0 for the middle
     * ones. Example: (1.6, 4.4) gives 2 for [1.6, 2.5), 3 for [2.5, 3.5) and 4 for [3.5, 4.4).
     */
    public int getRandom(final double inf, final double sup) {
        return (int) Math.round((sup - inf) * Math.random() + inf);
    }

    /**
     * No work is needed here, because gameplay starts from the delayed Runnable in onLoadScene.
     */
    @Override
    public void onLoadComplete() {
    }

    /**
     * Pauses the background music with the activity. It may be null when audio failed to load.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.mMusic != null) {
            this.mMusic.pause();
        }
    }

    /**
     * Resumes the music paused in onPause, with the same null check.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.mMusic != null) {
            this.mMusic.resume();
        }
    }

    /**
     * Clears the scene's child scene, touch areas and update handlers, then disposes the Box2D
     * world, which frees its bodies.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mEngine.getScene().clearChildScene();
        mEngine.getScene().clearTouchAreas();
        mEngine.getScene().clearUpdateHandlers();
        mWorld.dispose();
        System.gc();
    }

    @Override
    public void onBackPressed() {
        // Back ends the whole process rather than returning to an earlier activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
