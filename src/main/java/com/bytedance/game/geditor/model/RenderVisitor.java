/*
 * Callback interface through which a visitor acts on a given Renderer.
 */
package com.bytedance.game.geditor.model;

import com.bytedance.game.geditor.render.base.Renderer;

public interface RenderVisitor {
    public void visit(Renderer renderer);
}
