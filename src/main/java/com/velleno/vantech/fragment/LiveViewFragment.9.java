package com.velleno.vantech.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.vantech.R;
import com.velleno.vantech.model.MonitorInfo;
import com.velleno.vantech.util.ToastUtil;
import com.velleno.vantech.view.PageIndicatorsView;
import java.util.ArrayList;
import java.util.List;

public class LiveViewFragment extends BaseFragment implements View.OnClickListener, IAVListener {

    /**
     * HEX is the sixteen-tile layout, as its page math divides by 16.
     */
    private enum ChannelType {ONE, FOUR, NINE, HEX}

    private boolean isChannelChange = false;
    /**
     * Index in devices of the channel whose audio is open, or -1 before any.
     */
    private int channelSupportAudio = -1;
    private boolean isRecording = false;
    private boolean isSupportZoom = false;
    private boolean isSupportAudio = false;

    private ChannelType channelType;
    private ArrayList<MonitorInfo> devices = new ArrayList<>(16);
    private int channelCurSelected = 0;
    /**
     * Count of entries including placeholders, always a multiple of the current page size after a
     * rebuild.
     */
    private int channelTotal = 4;

    private ArrayList<MonitorInfo> totalDevices;
    private LinearLayout monitorContent;
    private MonitorView monitorView;
    private MonitorInfo curSelectedMonitor;

    private ArrayList<MonitorInfo> playDevices;
    private ArrayList<MonitorInfo> nextDecices;
    private ArrayList<MonitorInfo> openLists;
    private ArrayList<MonitorInfo> closeLists;
    private PageIndicatorsView indicatorsView;
    private PageIndicatorsView indicatorsViewLand;
    /**
     * Layout the grid was last built with, which can differ from channelType, the layout being
     * shown.
     */
    private ChannelType isInitMode;

    private void viewOneChannelbyInitMode() {
        if (channelType != ChannelType.ONE) {
            channelType = ChannelType.ONE;
            modeChange(ChannelType.ONE);
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitorByInitMode(channelCurSelected);
        if (isInitMode == ChannelType.NINE) {
            monitorView.viewSingleByNine(channelCurSelected, channelTotal);
        } else if (isInitMode == ChannelType.HEX) {
            monitorView.viewSingleByHex(channelCurSelected, channelTotal);
        }

        // In single view each channel is its own page, so the indicator counts channels, not
        // pages.
        indicatorsView.setPageInfo(channelCurSelected, channelTotal);
        indicatorsViewLand.setPageInfo(channelCurSelected, channelTotal);
    }

    private void cutMonitorByInitMode(int channelCur) {
        if (isInitMode == ChannelType.NINE) {
            monitorView.isSelectedChannelByNine(channelCur);
        } else if (isInitMode == ChannelType.HEX) {
            monitorView.isSelectedChannelByHex(channelCur);
        }

        // Audio follows the selection only when a change was flagged. channelSupportAudio must
        // already hold a valid index here, and curSelectedMonitor must be set before this call, as
        // every caller does.
        if (isSupportAudio && isChannelChange) {
            DevicesManage.getInstance().closeAudioStream(devices.get(channelSupportAudio).getDid(), String.valueOf(devices.get(channelSupportAudio).getChannel()));
            DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), String.valueOf(curSelectedMonitor.getChannel()));
            channelSupportAudio = channelCurSelected;
        }
        // Cleared on every path so that a later redraw does not switch audio again.
        isChannelChange = false;
    }

    private void viewNineChannel() {
        if (channelType != ChannelType.NINE) {
            channelType = ChannelType.NINE;
            modeChange(ChannelType.NINE);
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitorByInitMode(channelCurSelected);
        monitorView.viewMoreByNine(channelCurSelected, channelTotal);
        // Pages are whole blocks of nine, e.g. channelTotal 18 and selection 10 show page 1 of 2.
        indicatorsView.setPageInfo(channelCurSelected / 9, channelTotal / 9);
        indicatorsViewLand.setPageInfo(channelCurSelected / 9, channelTotal / 9);
    }

    private void viewHexChannel() {
        if (channelType != ChannelType.HEX) {
            channelType = ChannelType.HEX;
            modeChange(ChannelType.HEX);
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitorByInitMode(channelCurSelected);
        monitorView.viewMoreByHex(channelCurSelected, channelTotal);
        indicatorsView.setPageInfo(channelCurSelected / 16, channelTotal / 16);
        indicatorsViewLand.setPageInfo(channelCurSelected / 16, channelTotal / 16);
    }

    private void initFourMonitorByNine() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(mActivity);

        int totalSize = totalDevices.size();

        // drop entries beyond the real device count before padding again
        while (totalSize < devices.size()) {
            if (devices.size() == totalSize) {
                break;
            }
            // Always removes at index totalSize, the first padded slot, until only real entries
            // remain. A shorter list is left as it is.
            devices.remove(totalSize);
        }
        int size = devices.size();
        if (size == 0) {
            channelTotal = 4;
            for (int i = 0; i < channelTotal; i++) {
                // Placeholders have an empty did and position i. The page loops skip them by that
                // empty did, so they never start a stream.
                devices.add(new MonitorInfo("", -1, "", i));
            }
        } else {
            // Round the count up to whole pages of four, e.g. 5 devices give channelTotal 8 and 3
            // placeholders. An exact multiple such as 8 stays 8.
            int num = (size % 4) == 0 ? 0 : 1;
            channelTotal = (size / 4 + num) * 4;
            for (int i = size; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        }
        List<Monitor> monitorList = monitorView.createFourMonitor(monitorContent, devices, channelCurSelected, channelTotal);
        // Monitors are bound only when the view returned one per entry. Otherwise each entry keeps
        // the monitor it had before.
        if (monitorList.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitorList.get(i);
            }
        }

        touchOperateListener(monitorList);
        // Records which grid was built. The single-view, selection and split-mode code branch on
        // this.
        isInitMode = ChannelType.FOUR;
    }

    private void initMonitorHexByOther() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(mActivity);

        int totalSize = totalDevices.size();
        while (totalSize < devices.size()) {
            if (devices.size() == totalSize) {
                break;
            }
            devices.remove(totalSize);
        }
        int size = devices.size();
        if (size == 0) {
            channelTotal = 16;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        } else {
            // Round up to whole pages of sixteen, e.g. 17 devices give 32 and 15 placeholders.
            int num = (size % 16) == 0 ? 0 : 1;
            channelTotal = (size / 16 + num) * 16;
            for (int i = size; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        }
        List<Monitor> monitorList = monitorView.createHexMonitor(monitorContent, devices, channelCurSelected, channelTotal);
        if (monitorList.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitorList.get(i);
            }
        }

        touchOperateListener(monitorList);
        isInitMode = ChannelType.HEX;
    }

    private void initMonitorNineByOther() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(mActivity);

        int totalSize = totalDevices.size();
        while (totalSize < devices.size()) {
            if (devices.size() == totalSize) {
                break;
            }
            devices.remove(totalSize);
        }
        int size = devices.size();
        if (size == 0) {
            channelTotal = 9;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        } else {
            // Round up to whole pages of nine, e.g. 10 devices give 18 and 8 placeholders.
            int num = (size % 9) == 0 ? 0 : 1;
            channelTotal = (size / 9 + num) * 9;
            for (int i = size; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        }
        List<Monitor> monitorList = monitorView.createNineMonitor(monitorContent, devices, channelCurSelected, channelTotal);
        if (monitorList.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitorList.get(i);
            }
        }

        touchOperateListener(monitorList);
        isInitMode = ChannelType.NINE;
    }


    private void viewNineChannelByOther() {
        if (channelType != ChannelType.NINE) {
            channelType = ChannelType.NINE;
            modeChange(ChannelType.NINE);
        }
        // Clamp the selection to the last real device, or to 0 when there are none, so it never
        // lands on a placeholder. This reads devices before the rebuild below.
        if (totalDevices.size() == 0) {
            channelCurSelected = 0;
        } else if (channelCurSelected >= totalDevices.size()) {
            channelCurSelected = totalDevices.size() - 1;
        }

        curSelectedMonitor = devices.get(channelCurSelected);
        // Page bounds, e.g. selection 11 with 18 entries: page 1, start 9, end 18. A short last
        // page ends at devices.size().
        int pageIndex = channelCurSelected / 9;
        int endIndex = 0;
        if (devices.size() > (pageIndex + 1) * 9) {
            endIndex = (pageIndex + 1) * 9;
        } else {
            endIndex = devices.size();
        }
        int startIndex = pageIndex*9;
        nextDecices.clear();
        for (int k = startIndex; k < endIndex; k++) {
            if (!devices.get(k).getDid().equals("")) {
                nextDecices.add(devices.get(k));
            }
        }

        openLists.clear();
        closeLists.clear();

        // Diff the old page against the new one: streams still playing that are not on the new
        // page are closed and dropped first, so openLists only gets entries that are not already
        // playing.
        for (MonitorInfo mn : playDevices) {
            if (!nextDecices.contains(mn)) {
                closeLists.add(mn);
            }
        }
        if (!closeLists.isEmpty()) {
            closeAutoPlayByFling(closeLists);
            playDevices.removeAll(closeLists);
        }
        for (MonitorInfo mn : nextDecices) {
            if (!playDevices.contains(mn)) {
                openLists.add(mn);
            }
        }
        // Rebuilding the grid replaces monitorView and every Monitor, so the kept streams are
        // re-bound below to the new mn.monitor objects. The lists were worked out first because
        // the rebuild pads devices with fresh placeholders.
        initMonitorNineByOther();
        for (MonitorInfo mn : playDevices) {
            Monitor monitor = mn.monitor;
            if (monitor != null && !TextUtils.isEmpty(monitor.getDID())) {
                monitorView.setViewVisibility(15000, View.GONE, mn.getPosition());
                monitorView.setViewVisibility(16000, View.VISIBLE, mn.getPosition());
                mn.setPlaying(true);
                DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
                registerDevice(monitor.getDID(), this);
            }
        }

        for (MonitorInfo mn : playDevices) {
            if (mn.isOffLine) {
                startPlayByReconncet(mn);
            }
        }

        // New streams start only after the kept ones are re-bound, and join playDevices last, so
        // the two loops above never touch them.
        if (!openLists.isEmpty()) {
            startAutoPlayByFling(openLists);
            playDevices.addAll(openLists);
        }

        // Ceiling division for the page count, e.g. 10 entries give 2 pages.
        int indicatorTotal = devices.size();
        if (indicatorTotal % 9 == 0) {
            indicatorTotal = indicatorTotal / 9;
        } else {
            indicatorTotal = indicatorTotal / 9 + 1;
        }
        indicatorsView.setPageInfo(channelCurSelected /9, indicatorTotal);
        indicatorsViewLand.setPageInfo(channelCurSelected /9, indicatorTotal);
    }

    private void viewFourChannelByOther() {
        if (channelType != ChannelType.FOUR) {
            channelType = ChannelType.FOUR;
            modeChange(ChannelType.FOUR);
        }
        if (totalDevices.size() == 0) {
            channelCurSelected = 0;
        } else if (channelCurSelected >= totalDevices.size()) {
            channelCurSelected = totalDevices.size() - 1;
        }

        curSelectedMonitor = devices.get(channelCurSelected);
        int pageIndex = channelCurSelected / 4;
        int endIndex = 0;
        if (devices.size() > (pageIndex + 1) * 4) {
            endIndex = (pageIndex + 1) * 4;
        } else {
            endIndex = devices.size();
        }
        int startIndex = pageIndex*4;
        nextDecices.clear();
        for (int k = startIndex; k < endIndex; k++) {
            if (!devices.get(k).getDid().equals("")) {
                nextDecices.add(devices.get(k));
            }
        }

        openLists.clear();
        closeLists.clear();

        for (MonitorInfo mn : playDevices) {
            if (!nextDecices.contains(mn)) {
                closeLists.add(mn);
            }
        }
        if (!closeLists.isEmpty()) {
            closeAutoPlayByFling(closeLists);
            playDevices.removeAll(closeLists);
        }
        for (MonitorInfo mn : nextDecices) {
            if (!playDevices.contains(mn)) {
                openLists.add(mn);
            }
        }
        initFourMonitorByNine();
        for (MonitorInfo mn : playDevices) {
            Monitor monitor = mn.monitor;
            if (monitor != null && !TextUtils.isEmpty(monitor.getDID())) {
                monitorView.setViewVisibility(15000, View.GONE, mn.getPosition());
                monitorView.setViewVisibility(16000, View.VISIBLE, mn.getPosition());
                mn.setPlaying(true);
                DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
                registerDevice(monitor.getDID(), this);
            }
        }

        for (MonitorInfo mn : playDevices) {
            if (mn.isOffLine) {
                startPlayByReconncet(mn);
            }
        }

        if (!openLists.isEmpty()) {
            startAutoPlayByFling(openLists);
            playDevices.addAll(openLists);
        }

        int indicatorTotal = devices.size();
        if (indicatorTotal % 4 == 0) {
            indicatorTotal = indicatorTotal / 4;
        } else {
            indicatorTotal = indicatorTotal / 4 + 1;
        }
        indicatorsView.setPageInfo(channelCurSelected /4, indicatorTotal);
        indicatorsViewLand.setPageInfo(channelCurSelected /4, indicatorTotal);
    }

    private void viewHexChannelByOther() {
        if (channelType != ChannelType.HEX) {
            channelType = ChannelType.HEX;
            modeChange(ChannelType.HEX);
        }
        if (totalDevices.size() == 0) {
            channelCurSelected = 0;
        } else if (channelCurSelected >= totalDevices.size()) {
            channelCurSelected = totalDevices.size() - 1;
        }

        curSelectedMonitor = devices.get(channelCurSelected);
        int pageIndex = channelCurSelected / 16;
        int endIndex = 0;
        if (devices.size() > (pageIndex + 1) * 16) {
            endIndex = (pageIndex + 1) * 16;
        } else {
            endIndex = devices.size();
        }
        int startIndex = pageIndex*16;
        nextDecices.clear();
        for (int k = startIndex; k < endIndex; k++) {
            if (!devices.get(k).getDid().equals("")) {
                nextDecices.add(devices.get(k));
            }
        }

        openLists.clear();
        closeLists.clear();

        for (MonitorInfo mn : playDevices) {
            if (!nextDecices.contains(mn)) {
                closeLists.add(mn);
            }
        }
        if (!closeLists.isEmpty()) {
            closeAutoPlayByFling(closeLists);
            playDevices.removeAll(closeLists);
        }
        for (MonitorInfo mn : nextDecices) {
            if (!playDevices.contains(mn)) {
                openLists.add(mn);
            }
        }
        initMonitorHexByOther();
        for (MonitorInfo mn : playDevices) {
            Monitor monitor = mn.monitor;
            if (monitor != null && !TextUtils.isEmpty(monitor.getDID())) {
                monitorView.setViewVisibility(15000, View.GONE, mn.getPosition());
                monitorView.setViewVisibility(16000, View.VISIBLE, mn.getPosition());
                mn.setPlaying(true);
                DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
                registerDevice(monitor.getDID(), this);
            }
        }

        for (MonitorInfo mn : playDevices) {
            if (mn.isOffLine) {
                startPlayByReconncet(mn);
            }
        }

        if (!openLists.isEmpty()) {
            startAutoPlayByFling(openLists);
            playDevices.addAll(openLists);
        }

        int indicatorTotal = devices.size();
        if (indicatorTotal % 16 == 0) {
            indicatorTotal = indicatorTotal / 16;
        } else {
            indicatorTotal = indicatorTotal / 16 + 1;
        }
        indicatorsView.setPageInfo(channelCurSelected /16, indicatorTotal);
        indicatorsViewLand.setPageInfo(channelCurSelected /16, indicatorTotal);
    }

    /**
     * Action 0 steps back and 1 steps forward. At either end the index is clamped, the change flag
     * is cleared and nothing is redrawn. Only NINE and HEX init modes redraw here.
     */
    private void doSingleResultByInitMode(int action) {
        switch (action) {
            case 0:
                --channelCurSelected;
                if (channelCurSelected < 0) {
                    channelCurSelected = 0;
                    isChannelChange = false;
                    return;
                }
                if (isInitMode == ChannelType.NINE) {
                    // Streams are switched only when there is more than one page of entries.
                    if (devices.size() > 9) {
                        curChannelStreamByOnes();
                    }
                    viewOneChannelbyInitMode();
                } else if (isInitMode == ChannelType.HEX) {
                    if (devices.size() > 16) {
                        curChannelStreamByOnes();
                    }
                    viewOneChannelbyInitMode();
                }

                break;
            case 1:
                ++channelCurSelected;
                if (channelCurSelected >= channelTotal) {
                    channelCurSelected = channelTotal - 1;
                    isChannelChange = false;
                    return;
                }
                if (isInitMode == ChannelType.NINE) {
                    if (devices.size() > 9) {
                        curChannelStreamByOnes();
                    }
                    viewOneChannelbyInitMode();
                } else if (isInitMode == ChannelType.HEX) {
                    if (devices.size() > 16) {
                        curChannelStreamByOnes();
                    }
                    viewOneChannelbyInitMode();
                }

                break;
            default:
                break;

        }
    }

    private void doMoreResultByNine(int action) {
        int curPage = 0;
        switch (action) {
            case 0:
                curPage = channelCurSelected / 9;
                --curPage;
                if (curPage < 0) {
                    isChannelChange = false;
                    return;
                }
                // Moving a whole page keeps the slot within the page, e.g. selection 11 goes to 2.
                // The view is redrawn before the streams are switched.
                channelCurSelected = channelCurSelected - 9;
                viewNineChannel();
                if (devices.size() > 9) {
                    curChannelStreamByOnes(9);
                }
                break;
            case 1:
                curPage = channelCurSelected / 9;
                ++curPage;
                // Rejects a move past the last full page of channelTotal.
                if (curPage >= channelTotal / 9) {
                    isChannelChange = false;
                    return;
                }
                channelCurSelected = channelCurSelected + 9;
                viewNineChannel();
                if (devices.size() > 9) {
                    curChannelStreamByOnes(9);
                }
                break;
            default:
                break;
        }
    }

    private void doMoreResultByHex(int action) {
        int curPage = 0;
        switch (action) {
            case 0:
                curPage = channelCurSelected / 16;
                --curPage;
                if (curPage < 0) {
                    isChannelChange = false;
                    return;
                }
                channelCurSelected = channelCurSelected - 16;
                viewHexChannel();
                if (devices.size() > 16) {
                    curChannelStreamByOnes(16);
                }
                break;
            case 1:
                curPage = channelCurSelected / 16;
                ++curPage;
                if (curPage >= channelTotal / 16) {
                    isChannelChange = false;
                    return;
                }
                channelCurSelected = channelCurSelected + 16;
                viewHexChannel();
                if (devices.size() > 16) {
                    curChannelStreamByOnes(16);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Zoom blocks any switch to a multi-tile layout. When the grid was built for another layout it
     * is rebuilt first, because the view call works on the new monitorView.
     */
    private void resetSpliteModeByInitMode(ChannelType splieteMode) {
        if (splieteMode == ChannelType.ONE) {
            if (isInitMode == ChannelType.FOUR) {
                viewOneChannel();
            } else {
                viewOneChannelbyInitMode();
            }
        } else if (splieteMode == ChannelType.FOUR) {
            if (isSupportZoom) {
                ToastUtil.showToast(mActivity, getString(R.string.isSupportZoom));
                return;
            }
            if (isInitMode != ChannelType.FOUR) {
                viewFourChannelByOther();
                viewFourChannel();
                if (isRecording) {
                    // keep the recording overlay visible after rebuilding the grid
                    monitorView.setViewVisibility(18000, View.VISIBLE, curSelectedMonitor.getPosition());
                }
            } else {
                viewFourChannel();
            }
        } else if (splieteMode == ChannelType.NINE) {
            if (isSupportZoom) {
                ToastUtil.showToast(mActivity, getString(R.string.isSupportZoom));
                return;
            }
            if (isInitMode != ChannelType.NINE) {
                viewNineChannelByOther();
                viewNineChannel();
                if (isRecording) {
                    monitorView.setViewVisibility(18000, View.VISIBLE, curSelectedMonitor.getPosition());
                }
            } else {
                // viewNineChannel calls modeChange only when channelType differs, so the mode is
                // applied here explicitly.
                modeChange(ChannelType.NINE);
                viewNineChannel();
            }
        } else if (splieteMode == ChannelType.HEX) {
            if (isSupportZoom) {
                ToastUtil.showToast(mActivity, getString(R.string.isSupportZoom));
                return;
            }
            if (isInitMode != ChannelType.HEX) {
                viewHexChannelByOther();
                viewHexChannel();
                if (isRecording) {
                    monitorView.setViewVisibility(18000, View.VISIBLE, curSelectedMonitor.getPosition());
                }
            } else {
                viewHexChannel();
            }
        }
        // Landscape layout is applied again after every switch, since the grid may have been
        // rebuilt.
        if (isScreenLandscape()) {
            if (isInitMode == ChannelType.FOUR) {
                landscapeScreen();
            } else {
                landscapeScreenByInitMode();
            }
        }
    }
}
