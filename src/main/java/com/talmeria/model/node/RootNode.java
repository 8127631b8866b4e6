package com.talmeria.model.node;

/**
 * @ClassName: RootNode
 * @Description: 请求或返回数据的根节点 (the request or answer data of an ad request context)
 */
public class RootNode<T> {
}
