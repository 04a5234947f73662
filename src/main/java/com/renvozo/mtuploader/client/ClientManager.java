/*
 * Tracks connected clients by id, mapping each one to a ClientInfo that holds its Messenger and
 * its upload beans. A client must be registered before beans can be added for it. Calls that name
 * an unknown id are logged and ignored, or answered with null.
 */
package com.renvozo.mtuploader.client;

import android.os.Messenger;

import com.renvozo.mtuploader.bean.MtUploadBean;
import com.renvozo.mtuploader.log.MtLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户端及其上传任务管理
 */
public class ClientManager {

    private final Map<String, ClientInfo> clientInfos = new HashMap<>();

    /**
     * Returns the client's live list, so changes the caller makes show up in the manager. Returns
     * null when the id is not registered.
     */
    public List<MtUploadBean> getUploadBeans(String clientId) {
        ClientInfo clientInfo = clientInfos.get(clientId);
        if (clientInfo != null)
            return clientInfo.getUploadBeans();
        return null;
    }

    public void clear() {
        clientInfos.clear();
    }

    /**
     * Registering an id that already exists only replaces its messenger and keeps the beans
     * already queued for it.
     */
    public void registerClient(String clientId, Messenger messenger) {
        ClientInfo clientInfo = clientInfos.get(clientId);
        if (clientInfo == null) {
            clientInfo = new ClientInfo(messenger);
            clientInfos.put(clientId, clientInfo);
        } else {
            clientInfo.setMessenger(messenger);
        }

    }


    public void addUploadBean(String clientId, MtUploadBean uploadBean) {
        // uploadBean is dereferenced here for its id before the client lookup, so it must not be
        // null.
        MtLogger.log("ClientManager", "addClientUploadBean clientId " + clientId
                + " uploadBean id:" + uploadBean.getId());
        ClientInfo clientInfo = clientInfos.get(clientId);
        if (clientInfo == null) {
            MtLogger.log("ClientManager", "addClientUploadBean error clientInfo is null");
        } else {
            clientInfo.addUploadBean(uploadBean);
        }
    }


    /**
     * Removing a client also drops every bean queued for it.
     */
    public void removeClient(String clientId) {
        clientInfos.remove(clientId);
    }

    public void removeUploadBean(String clientId, MtUploadBean uploadBean) {
        MtLogger.log("ClientManager", "removeClientUploadBean clientId " + clientId
                + " uploadBean id:" + uploadBean.getId());
        ClientInfo clientInfo = clientInfos.get(clientId);
        if (clientInfo == null) {
            MtLogger.log("ClientManager", "removeClientUploadBean error, clientInfo is null");
        } else {
            clientInfo.removeUploadBean(uploadBean);
        }
    }

    public Messenger getMessenger(String clientId) {
        ClientInfo clientInfo = clientInfos.get(clientId);
        if (clientInfo == null)
            return null;
        return clientInfo.getMessenger();
    }
}
