/*
 * Detects a shake by registering itself for accelerometer events at game rate as soon as it is
 * built. Each sample is compared with the last accepted one, and samples less than 70 ms after it
 * are dropped. For an accepted sample, the length of the change in x, y and z is divided by the
 * elapsed milliseconds and scaled by 10000. A result of 2000 or more calls onShake on the
 * registered listener. unregister stops the events.
 */
package com.elvelin.framework.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * @description 利用加速度传感器检测手机摇晃
 */
public class ShakeListener implements SensorEventListener {
    // 速度阈值，当摇晃速度达到这值后产生作用
    private static final int SPEED_SHRESHOLD = 2000;
    // 两次检测的时间间隔
    private static final int UPTATE_INTERVAL_TIME = 70;
    // 传感器管理器
    private SensorManager sensorManager;
    // 传感器
    private Sensor sensor;
    // 摇晃监听器
    private OnShakeListener onShakeListener;
    // 上下文
    private Context context;
    // 手机上一个位置时的加速度坐标
    private float lastX;
    /**
     * The last values start at 0 and lastUpdateTime starts at 0, so the first interval is the
     * whole current time in ms; the speed comes out near zero, and that sample only seeds the
     * previous values.
     */
    private float lastY;
    private float lastZ;
    // 上次检测时间
    private long lastUpdateTime;

    // 构造器
    public ShakeListener(Context c) {
        // 保存上下文
        context = c;
        // Events can arrive before setOnShakeListener is called, which is why onSensorChanged
        // checks the listener for null.
        start();
    }

    // 开始
    public void start() {
        // 获得传感器管理器
        sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        // Without a sensor manager or accelerometer, nothing is registered and no shake is ever
        // reported.
        if (sensorManager != null) {
            // 获得加速度传感器
            sensor = sensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        // 注册
        if (sensor != null) {
            sensorManager.registerListener(this, sensor,
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    // 停止检测
    public void unregister() {
        // 注销传感器监听
        sensorManager.unregisterListener(this);
    }

    // 摇晃监听接口
    public interface OnShakeListener {
        public void onShake();
    }

    // 设置摇晃监听器
    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    // 加速度传感器感应获得变化数据
    public void onSensorChanged(SensorEvent event) {
        // 现在检测时间
        long currentUpdateTime = System.currentTimeMillis();
        // 两次检测的时间间隔
        long timeInterval = currentUpdateTime - lastUpdateTime;
        // 判断是否达到了检测时间间隔
        if (timeInterval < UPTATE_INTERVAL_TIME)
            return;
        // 现在的时间变成last时间
        lastUpdateTime = currentUpdateTime;

        // 获得x,y,z坐标
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        // 获得x,y,z的变化值
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;

        // 将现在的坐标变成last坐标
        lastX = x;
        lastY = y;
        lastZ = z;

        // Example: a change of 1 on each axis after 70 ms gives sqrt(3) ≈ 1.732, and 1.732 / 70 *
        // 10000 ≈ 247, below the threshold; at 70 ms the change length must reach 14 to get 2000.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
                * deltaZ)
                / timeInterval * 10000;
        // 达到速度阀值，发出提示
        if (speed >= SPEED_SHRESHOLD && onShakeListener != null) {
            onShakeListener.onShake();
        }
    }

    /**
     * Accuracy changes are ignored; only the values in onSensorChanged matter.
     */
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
