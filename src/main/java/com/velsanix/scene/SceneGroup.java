/*
 * Scene node that keeps its children twice, in an ordered list and in a map keyed by object id,
 * and links each child back through its parent field. Adding rejects an id already present, so ids
 * work as unique keys and both collections stay in step. Every removal path ends in
 * removeChildById, which updates the map and then scans the list.
 */
package com.velsanix.scene;

import com.velsanix.map.fragment.DXMapViewFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class SceneGroup extends SceneObject {

	// 子节点
	public ArrayList<SceneObject> children = new ArrayList<SceneObject>();
	public HashMap<String, SceneObject> childrenById = new HashMap<String, SceneObject>();

	// 构造函数
	public SceneGroup() {

		super();
		this.typeName = "DXSceneNode";
	}

	// 获取子节点个数
	public int childCount() {
		return this.children.size();
	}

	// 获取指定索引的子节点
	public SceneObject getChild(int index) {
		return this.children.get(index);
	}

	// 获取指定ID的子节点
	public SceneObject findChild(String id) {
		if (this.childrenById.containsKey(id)) {
			return this.childrenById.get(id);
		} else {
			return null;
		}
	}

	// 设置该分组对应的视图对象
	@Override
	public void setFragment(DXMapViewFragment fragment) {
		super.setFragment(fragment);

	}

	/**
	 * 添加子节点
	 * 
	 * @param child
	 *            节点对象
	 * @return 添加操作是否成功
	 */
	public boolean addChild(SceneObject child) {
		// 不允许重复添加
		if (this.childrenById.containsKey(child.getObjectId())) {
			return false;
		}

		// Set only after the duplicate check, so a rejected child keeps its current parent.
		child.parent = this;

		// 添加到集合内
		this.children.add(child);
		this.childrenById.put(child.getObjectId(), child);
		return true;
	}

	// 清空所有子节点
	public void clearChildren() {
		// 从集合内移除
		this.children.clear();
		// Children's parent fields are left unchanged here, unlike SceneManager.clearNode.
		this.childrenById.clear();
	}

	// 移除指定索引的子节点
	public boolean removeChildAt(int index) {
		// An out-of-range index throws IndexOutOfBoundsException from the list.
		return this.removeChild(this.children.get(index));
	}

	// 移除指定子节点
	public boolean removeChild(SceneObject child) {
		return this.removeChildById(child.getObjectId());
	}

	// 移除指定ID的子节点
	public boolean removeChildById(String id) {
		if (this.childrenById.containsKey(id) == false) {
			return false;
		}

		// Unlinked before the map entry goes, since this lookup needs that entry.
		this.childrenById.get(id).parent = null; // 断绝父节点索引
		// 从集合内移除
		this.childrenById.remove(id);

		// 从集合内移除
		for (int i = 0; i < this.children.size(); i++) {
			String childId = this.children.get(i).getObjectId();
			// Reference equality first lets a null id match a null id; otherwise equals compares
			// the text.
			if (childId == id || (childId != null && childId.equals(id))) {
				this.children.remove(i);
				break;
			}
		}

		return true;
	}

	@Override
	public void finalize() {
		super.finalize();

		// 断绝父节点的索引
		this.parent = null;

		// 清空集合
		this.children.clear();
		this.childrenById.clear();
	}

}
