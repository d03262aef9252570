package com.lordedor.animation;

/**
 * Stand-in for the Java side of the native shape-animation library (libanimation, not shipped):
 * the three native objects a slide show's animation runs on. SlideShowView remakes each one that
 * is present for every slide.
 */
public final class AnimationEngine {
    public AnimationPlayer player = new AnimationPlayer();
    public VariableFactory variableFactory = new VariableFactory();
    public ActorFactory actorFactory = new ActorFactory();
}
