/*
 * Keeps one shared LazySingleton, created when the class loads; getInstance returns it and builds
 * a new one only if the field is null.
 */
package bird.videoads.sdk;

public class LazySingleton {
    private static LazySingleton instance = new LazySingleton();

    // 构造函数私有化
    private LazySingleton() {
    }

    public static LazySingleton getInstance() {
    	// 实例为空时重新创建
        if (instance == null) {
            instance = new LazySingleton();
        }
        return instance;
    }
}
