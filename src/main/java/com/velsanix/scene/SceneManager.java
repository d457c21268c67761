/*
 * Scene root that pairs the SceneGroup tree with a flat index of objects by id and calls onChanged
 * after each change unless updates are suspended. suspendUpdates and resumeUpdates bracket a
 * batch: changes in between notify nothing, and resuming fires a single onChanged. onChanged has
 * an empty body in this class.
 */
package com.velsanix.scene;

import java.util.HashMap;

public  class SceneManager extends SceneObject{

	// 分组/对象集合
	HashMap<String,SceneObject> objectsById = new HashMap<String,SceneObject>();
	// 根节点
	public SceneGroup root = null ;

	boolean deferUpdates = false;

	// 构造函数
	public SceneManager() {
		super();
		this.typeName = "DXSceneManager";
		this.root = null;
		this.deferUpdates = false;
	}

	// 查找指定ID的对象
	public SceneObject findById(String id){
		if(this.objectsById.containsKey(id)){
			return this.objectsById.get(id);
		}else{
			return null;
		}
	}

	// 创建默认根节点
	public void createRoot(){
		this.root = new SceneGroup();

		this.root.setObjectId(IdGenerator.generateId());
		this.root.setName("root");
		this.root.setVisible(true);
		// The root goes into the same index as its descendants, so findById can return it.
		this.objectsById.put(this.root.getObjectId(), this.root);
	}

	public void clearNode(SceneGroup group){
		for(SceneObject so : group.children){
			so.parent = null;
			// 从集合内移除
			this.objectsById.remove(so.getObjectId());
		}
		group.children.clear();
		group.childrenById.clear();
		// 即时通知更新
		if(!this.deferUpdates){
			this.onChanged();
		}
	}

	// 向指定分组添加子对象
	public void addChild(SceneGroup group,SceneObject object){

		if(group == null){ return; }

		// The boolean from group.addChild is ignored, so a rejected duplicate still replaces the
		// index entry under that id.
		group.addChild(object);
		// 添加到集合内
		this.objectsById.put(object.getObjectId(),object);

		// 即时通知更新
		if(!this.deferUpdates){
			this.onChanged();
		}
	}

	// 移除指定对象
	public void removeObject(SceneObject so){
		// 是否拥有父级对象
		if(so != null && so.parent != null){
			// 从父级对象中移除
			so.parent.removeChild(so);
		}

		// 从集合内移除
		this.objectsById.remove(so.getObjectId());

		// 即时通知更新
		if(!this.deferUpdates){
			this.onChanged();
		}
	}

	// 获取根节点
	public SceneGroup getRoot(){
		return this.root;
	}


	// 移除指定ID对象
	public void removeById(String id){
		SceneObject so = this.objectsById.get(id);
		// An id not in the index is ignored without notification.
		if(so != null){
			this.removeObject(so);
		}
	}

	// 暂时挂起更新触发
	public void suspendUpdates(){
		this.deferUpdates = true;
	}

	// 继续更新触发
	public void resumeUpdates(){
		if(this.deferUpdates){
			// 即时通知更新
			this.onChanged();

			// Cleared only after onChanged returns, so changes made inside onChanged do not
			// trigger another notification.
			this.deferUpdates = false;
		}
	}

	public void onChanged(){

	}

	@Override
	public void finalize(){
		super.finalize();
		// 断绝与根节点索引
		this.root = null;
		// 清空集合
		this.objectsById.clear();
	}

}
