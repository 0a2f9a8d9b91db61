package assessment.utils;

/**
 * The four outcome buckets for a checked item. They mirror the right, err, lack and suspi fields
 * of Detail and the result.
 */
public enum  CountStatus {
    right,  // 合格数
    err,    // 错误数
    lack,   // 缺测数
    suspi   // 可疑数
}
