package di.core;

import android.content.Context;

import java.util.List;

/**
 * 组件提供者
 */
public interface ComponentProvider
{
  /**
   * 构建组件实例
   * @param context
   * @return Object
   */
  Object create(Context context);

  /**
   * 获取依赖
   * @return List
   */
  List dependencies();
}
