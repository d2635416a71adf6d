/*
 * Fronts the login, logout and device calls of AuthorizationService and the user table behind
 * UserDao. Both login overloads point the interceptor at a domain before handing back the remote
 * Observable, while logout and sendDeviceInfos pass straight through without calling
 * setInterceptor. DAO writes are queued on the executor and return at once, whereas reads come
 * back as a Flowable straight from the DAO.
 */
package com.obteria.com.vanek_core.model.user;

import com.obteria.com.vanek_core.dependency_injection.CustomInterceptor;
import com.obteria.com.vanek_core.infrastructure.AuthorizationService;
import com.obteria.com.vanek_core.model.DeviceInfo;
import com.obteria.com.vanek_core.model.ObteriaToken;
import com.obteria.com.vanek_core.model.login.EmailLoginInfo;
import com.obteria.com.vanek_core.model.login.UserCredentials;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;
import java.util.concurrent.Executor;

import javax.inject.Inject;
import javax.inject.Singleton;

import retrofit2.Response;

@Singleton
public class UserRepository {

    private final UserDao userDao;
    private final Executor executor;
    private final AuthorizationService apiService;
    private final CustomInterceptor interceptor;

    @Inject
    public UserRepository(UserDao userDao, Executor executor, AuthorizationService apiService,
                          CustomInterceptor interceptor) {
        this.userDao = userDao;
        this.executor = executor;
        this.apiService = apiService;
        this.interceptor = interceptor;
    }

    public Observable<UserCredentials> login(ObteriaToken token, String domain){
        // The domain is set here, when login is invoked, and not later when the returned
        // Observable is subscribed.
        interceptor.setInterceptor(domain);
        return apiService.loginByToken(token);
    }

    public Observable<UserCredentials> login(EmailLoginInfo loginInfo, String domain){
        interceptor.setInterceptor(domain);
        return apiService.loginByEmail(loginInfo);
    }

    public Single<Response<Void>> logout(){
        return apiService.logout();
    }

    // --- DATABASE stuff ---

    public Flowable<List<User>> getAllUser() {
        return userDao.getAll();
    }


    /**
     * Runs on the executor, so this method returns before the row is removed and gives the caller
     * no completion or error signal; addUser and clearAllUsers behave the same way.
     */
    public void deleteUser(User user) {
        executor.execute(() -> userDao.deleteUser(user));
    }

    public void addUser(User user) {
        executor.execute(() -> userDao.insert(user));
    }

    public void clearAllUsers() {
        executor.execute(((userDao::clearAllUsers)));
    }

    public Single<Response<Void>> sendDeviceInfos(DeviceInfo deviceInfo) {
        return apiService.sendDeviceInfos(deviceInfo);
    }
}
