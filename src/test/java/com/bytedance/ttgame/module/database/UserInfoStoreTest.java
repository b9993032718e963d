/*
 * Checks, after the SDK has started, where user accounts are kept: the luffy DAO is the one handed
 * out, each login is also written to the gsdk_db database with marked fields encrypted, an account
 * found only in the database is migrated into luffy, and settings can switch to database mode. The
 * test takes every service from ModuleManager and waits with idleUntil, because DAO writes,
 * migration and the latest-login update finish off the test thread. The migrate-success flag is
 * cleared before each migration run, so the waits can only end on that run's result.
 */
package com.bytedance.ttgame.module.database;

import static com.bytedance.ttgame.module.account.AccountSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bytedance.ttgame.channel.account.LatestLoginInfoManager;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.cache.ICacheService;
import com.bytedance.ttgame.module.account.AccountSupport;
import com.bytedance.ttgame.module.database.api.IDatabaseService;
import com.bytedance.ttgame.module.database.api.IFusionUserInfoService;
import com.bytedance.ttgame.module.database.api.IUserInfoService;
import com.bytedance.ttgame.module.database.api.UserInfoData;
import com.bytedance.ttgame.rocketapi.account.IAccountService;
import com.bytedance.ttgame.rocketapi.account.UserInfoResult;
import com.ss.android.common.applog.AppLog;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import gsdk.impl.account.DEFAULT.DataMigrationManager;
import stubserver.StubGameServer;

/**
 * The user-info store after the start: the luffy store with its database copy, GsdkDb's encryption
 * of the marked fields, the migration from the database to luffy, and the database mode.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoStoreTest {
    /**
     * Shared by the whole class: started once before the test and closed after it.
     */
    private static StubGameServer server;

    @BeforeClass
    public static void startServer() {
        server = StubGameServer.startForSdk();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /**
     * Opens the database file directly and read-only, bypassing the DAO, so the row shows its
     * stored form rather than the decrypted one. The query must return at least one row, and
     * column 0 must hold JSON. Try-with-resources closes the cursor and the database even when the
     * assertion fails.
     */
    private static JSONObject rawDbRow(Application app, String sql) throws Exception {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("gsdk_db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery(sql, null)) {
            assertTrue(cursor.moveToFirst());
            return new JSONObject(cursor.getString(0));
        }
    }

    /**
     * Defaults to false when the flag was never written, so a migration that has not run reads as
     * not done.
     */
    private static boolean migrated(ICacheService cache) {
        return cache.getBoolean("gsdk_cache_repo", "gsdk_user_info_migrate_success", false);
    }

    @Test
    public void userInfoStore() throws Exception {
        AccountSupport.awaitStart();
        Application app = RuntimeEnvironment.getApplication();
        ICacheService cache = ModuleManager.INSTANCE.getService(ICacheService.class);
        IUserInfoService users = ModuleManager.INSTANCE.getService(IUserInfoService.class);
        IFusionUserInfoService fusion = ModuleManager.INSTANCE.getService(IFusionUserInfoService.class);
        IDatabaseService database = ModuleManager.INSTANCE.getService(IDatabaseService.class);
        // Waits for the migration started by the SDK start, so the steps below don't race it.
        idleUntil(() -> migrated(cache));

        // Without settings the store in force is luffy's, and each login also goes to the database,
        // where the token is encrypted; reading through the database DAO decrypts it.
        assertTrue(users.isNoDB());
        assertSame(users.getLuffyDaoImpl(), database.getUserInfoDao());
        AccountSupport.Answer<UserInfoResult> login = new AccountSupport.Answer<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ModuleManager.INSTANCE.getService(IAccountService.class).loginNoUI(activity, 1, login);
        UserInfoResult guest = login.awaitSuccess();
        // Login answers before both copies are written, so the test waits for the user row and the
        // fusion row.
        idleUntil(() -> users.getDBDaoImpl().getHistoryAccountByThread().size() == 1
                && !fusion.getDBDaoImpl().getAllFusionUserInfo().isEmpty());
        UserInfoData luffyRow = users.getLuffyDaoImpl().getHistoryAccountByThread().get(0);
        UserInfoData dbRow = users.getDBDaoImpl().getHistoryAccountByThread().get(0);
        assertEquals(guest.userId, dbRow.userId);
        assertEquals(luffyRow.token, dbRow.token);
        // The DAO hands back the row decrypted with the flag false, while the raw JSON below keeps
        // isEncrypted true and a token that differs from luffy's.
        assertFalse(dbRow.isEncrypted);
        JSONObject raw = rawDbRow(app, "SELECT data FROM user_info");
        assertTrue(raw.getBoolean("isEncrypted"));
        assertNotEquals(luffyRow.token, raw.getString("token"));
        assertEquals(guest.sdkOpenId, fusion.getDBDaoImpl().getFusionUserInfo(String.valueOf(guest.userId)).get(0).getSdkOpenId());
        // The fusion table's stored accessToken differs from the stored token in user_info.
        assertNotEquals(raw.getString("token"), rawDbRow(app, "SELECT data FROM fusion_userinfo").getString("accessToken"));

        // Migration: an account only the database has (an older install) is copied into luffy and
        // becomes the latest account when it logged in last.
        UserInfoData older = new UserInfoData();
        older.userId = 42L;
        older.userType = 2;
        older.token = "t42";
        // A login time one minute ahead is later than the guest's login, so this account must
        // become the latest.
        older.loginTime = System.currentTimeMillis() + 60_000;
        users.getDBDaoImpl().insertUserInfo(older);
        // Clears the flag that migrated() reads, so the wait below cannot pass on the earlier
        // run's value.
        cache.putBoolean("gsdk_cache_repo", "gsdk_user_info_migrate_success", false);
        DataMigrationManager.startMigrateData(app);
        idleUntil(() -> {
            List<UserInfoData> rows = users.getLuffyDaoImpl().getHistoryAccountByThread();
            // The list is read while migration runs, so null and empty are tolerated; userId 42 at
            // index 0 shows the newer login is listed first.
            return migrated(cache) && rows != null && !rows.isEmpty() && rows.get(0).userId == 42L;
        });
        List<UserInfoData> luffy = users.getLuffyDaoImpl().getHistoryAccountByThread();
        assertEquals("t42", luffy.get(0).token);
        // The latest-login record is updated separately, so it gets its own wait.
        idleUntil(() -> LatestLoginInfoManager.getLatestUserInfo().userId == 42L);

        // Database mode (settings: no_db false): the database DAO is handed out, and a migration
        // that finds the database in use gives up and is tried again later.
        users.initDataStorageSettings(app, new JSONObject().put("gsdk_user_info_no_db", false));
        assertFalse(users.isNoDB());
        // The database DAO is created only on first request: hasCreateUserDao is false until
        // getUserInfoDao runs. The 2 rows are the guest and account 42.
        assertFalse(database.hasCreateUserDao());
        assertEquals(2, database.getUserInfoDao().getHistoryAccountByThread().size());
        assertTrue(database.hasCreateUserDao());
        // An empty settings object returns to the mode seen at the start, where isNoDB was true.
        users.initDataStorageSettings(app, new JSONObject());
        cache.putBoolean("gsdk_cache_repo", "gsdk_user_info_migrate_success", false);
        DataMigrationManager.startMigrateData(app);
        // Scans the logged events for the user_info migrate-end event with fail_path "before". The
        // first such event decides the wait, and it must carry code -105999.
        idleUntil(() -> {
            for (JSONObject e : AppLog.getEvents()) {
                JSONObject params = e.optJSONObject("params");
                if ("gsdk_table_migrate_end".equals(e.optString("event")) && "user_info".equals(params.optString("table"))
                        && "before".equals(params.optString("fail_path"))) {
                    return params.optInt("code") == -105999;
                }
            }
            return false;
        });
        // The migration gave up, so it never set the flag again.
        assertFalse(migrated(cache));
    }
}
