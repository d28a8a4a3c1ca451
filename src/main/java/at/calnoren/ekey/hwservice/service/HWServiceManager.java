/*
 * Routes every device request through one shared object. Each method that takes a handler first
 * starts that handler's timeout, then passes the request unchanged to the service from getService.
 * The four methods without a handler only pass it on. The timer runs on the main looper and an
 * answer cancels it, so a request still unanswered when the handler's timeout ends gets onError
 * with ConnectionTimeout, and any later answer is dropped.
 */
package at.calnoren.ekey.hwservice.service;

import at.calnoren.ekey.application.EkeyApplication;
import at.calnoren.ekey.data.Access;
import at.calnoren.ekey.data.BtDevice;
import at.calnoren.ekey.data.Relay;
import at.calnoren.ekey.data.User;
import at.calnoren.ekey.hwservice.handler.FirmwareResultHandler;
import at.calnoren.ekey.hwservice.handler.ResultDeviceHandler;
import at.calnoren.ekey.hwservice.handler.ResultListAccessHandler;
import at.calnoren.ekey.hwservice.handler.ResultListRelayHandler;
import at.calnoren.ekey.hwservice.handler.ResultListUserHandler;
import at.calnoren.ekey.hwservice.handler.ResultUserHandler;
import at.calnoren.ekey.hwservice.handler.ResultVoidHandler;

/**
 * The one entry point to the device. Every request is handed on to the device implementation;
 * the handler's wait for the answer starts when the request is sent.
 */
public class HWServiceManager implements HWService {

    /**
     * Built when the class loads, so getInstance needs no locking.
     */
    private static final HWServiceManager instance = new HWServiceManager();

    /**
     * Private, so getInstance is the only way to reach the manager.
     */
    private HWServiceManager() {
    }

    public static HWServiceManager getInstance() {
        return instance;
    }

    /**
     * Looked up again on every request rather than kept in a field; each call goes through
     * HWServiceTestImpl_.getInstance_ with the application object.
     */
    private HWService getService() {
        return HWServiceTestImpl_.getInstance_(EkeyApplication.getApp());
    }

    @Override
    public void login(String detectedID, ResultDeviceHandler handler) {
        // The timer starts before the request goes out. If it started after, and another thread
        // answered first, that answer's removeCallbacks would find no timer, and the timer posted
        // afterwards would still report a timeout for an answered request. Every method below
        // keeps the same order.
        handler.startTimeout();
        getService().login(detectedID, handler);
    }

    @Override
    public void loginSecCode(String detectedID, String securityCode, ResultDeviceHandler handler) {
        handler.startTimeout();
        getService().loginSecCode(detectedID, securityCode, handler);
    }

    @Override
    public void resetBTConnection() {
        // No handler, so no timeout is started and nothing is reported back to the caller.
        getService().resetBTConnection();
    }

    @Override
    public void disconnectBT() {
        getService().disconnectBT();
    }

    @Override
    public void updateDimmed(BtDevice dev, ResultVoidHandler handler) {
        handler.startTimeout();
        getService().updateDimmed(dev, handler);
    }

    @Override
    public void resetScanSystem(String appCode, ResultVoidHandler handler) {
        handler.startTimeout();
        getService().resetScanSystem(appCode, handler);
    }

    @Override
    public void resetAppData() {
        getService().resetAppData();
    }

    @Override
    public void changeAppAndHWCode(String oldAppCode, String newAppCode, ResultVoidHandler handler) {
        handler.startTimeout();
        getService().changeAppAndHWCode(oldAppCode, newAppCode, handler);
    }

    @Override
    public void getUser(ResultListUserHandler handler, ServiceRqMode mode) {
        handler.startTimeout();
        getService().getUser(handler, mode);
    }

    @Override
    public void createUser(User user, ResultUserHandler handler) {
        handler.startTimeout();
        getService().createUser(user, handler);
    }

    @Override
    public void updateUser(User newUser, ResultVoidHandler handler) {
        handler.startTimeout();
        getService().updateUser(newUser, handler);
    }

    @Override
    public void deleteUser(int userId, ResultVoidHandler handler) {
        handler.startTimeout();
        getService().deleteUser(userId, handler);
    }

    @Override
    public void getAccessRightsByUser(int userId, ResultListAccessHandler handler, ServiceRqMode mode) {
        handler.startTimeout();
        getService().getAccessRightsByUser(userId, handler, mode);
    }

    @Override
    public void getAccessRightsByRelay(int relayId, ResultListAccessHandler handler, ServiceRqMode mode) {
        handler.startTimeout();
        getService().getAccessRightsByRelay(relayId, handler, mode);
    }

    @Override
    public void createAccessRight(Access newAccess, ResultVoidHandler handler) {
        handler.startTimeout();
        getService().createAccessRight(newAccess, handler);
    }

    @Override
    public void deleteAccessRight(Access accessToDel, ResultVoidHandler handler) {
        handler.startTimeout();
        getService().deleteAccessRight(accessToDel, handler);
    }

    @Override
    public void cancelAccessRightCreation(ResultVoidHandler handler) {
        handler.startTimeout();
        getService().cancelAccessRightCreation(handler);
    }

    @Override
    public void getRelays(ResultListRelayHandler handler, ServiceRqMode mode) {
        // With the default 20000 ms, a relay list that the device has not answered after 20 s ends
        // in ConnectionTimeout. onDbResult leaves the timer running; only onServiceResult and
        // onServiceError remove it.
        handler.startTimeout();
        getService().getRelays(handler, mode);
    }

    @Override
    public void updateRelay(Relay relay, ResultVoidHandler handler) {
        handler.startTimeout();
        getService().updateRelay(relay, handler);
    }

    @Override
    public void openRelay(int id, ResultVoidHandler handler) {
        handler.startTimeout();
        getService().openRelay(id, handler);
    }

    @Override
    public void updateFirmware(byte[] firmware, FirmwareResultHandler handler, int deviceId) {
        // FirmwareResultHandler passes 0 as its timeout, so startTimeout posts nothing and the
        // handler never cuts off a transfer.
        handler.startTimeout();
        getService().updateFirmware(firmware, handler, deviceId);
    }

    @Override
    public void cancelFirmwareUpdate() {
        // Takes no handler, so no timer is involved in cancelling.
        getService().cancelFirmwareUpdate();
    }
}
