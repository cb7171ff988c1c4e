package info.quavilor.pluggable;

import info.quavilor.common.typesystem.DeviceInfo;
import info.quavilor.common.typesystem.ObjectRef;
import info.quavilor.pluggable.types.data.ODevice;

import java.util.List;

public interface Devices {

    /**
     * Returns ODevice objects in the always same order as in the deviceInfos List. If there is no device, null is set.
     */
    List<ODevice> getDevices(List<ObjectRef> deviceInfos);

    ODevice getDevice(DeviceInfo deviceInfo);

    void deleteDevices(List<ObjectRef> deviceInfos);

    void deleteDevices(DeviceInfo.DeviceType deviceType);

}
