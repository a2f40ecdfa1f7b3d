/*
 * Bridges this mod to the Sable helper through reflection, so the code runs whether or not that
 * helper is present. One HelperAccess is built when the class loads and kept in ACCESS. Every
 * public method asks it which sub-level contains a reference position, takes that sub-level's
 * pose, and then either transforms a vector with the pose or reads one of its components. When any
 * step yields null or fails, the methods return neutral values: the input vector unchanged, a zero
 * position or rotation point, a unit scale, an identity orientation, or plain Euclidean distance.
 */
package com.dalladex.buildingstuff.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Position;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public final class SableCompat {
    /**
     * Resolved once during class initialisation. If the lookup fails here, every later call takes
     * the fallback path for the rest of the run.
     */
    private static final HelperAccess ACCESS = HelperAccess.create();

    private SableCompat() {
    }

    public static boolean isSubLevelPosition(Level level, Position pos) {
        // A non-null result from the helper means the position lies inside a sub-level. Without
        // the helper, or after any reflective failure, getContaining returns null and this reports
        // false.
        return ACCESS.getContaining(level, pos) != null;
    }

    public static boolean isSubLevelPosition(Level level, BlockPos pos) {
        // Tests the block's centre, so (3, 64, -2) becomes (3.5, 64.5, -1.5). A null block
        // position counts as not inside a sub-level.
        return pos != null && isSubLevelPosition(level, Vec3.atCenterOf(pos));
    }

    public static double distanceSquaredWithSubLevels(Level level, Position first, Position second) {
        // Delegates to the helper when it is present. Otherwise, or if the helper returns a
        // non-number, it falls back to straight-line squared distance.
        return ACCESS.distanceSquaredWithSubLevels(level, first, second);
    }

    public static Vec3 transformForRender(Level level, Position referenceLocalPos, Vec3 localPos) {
        Object subLevel = ACCESS.getContaining(level, referenceLocalPos);
        // With no containing sub-level the pose is null and invokeVec3 returns localPos unchanged,
        // so callers can use the result without checking whether Sable is loaded.
        return ACCESS.transformPosition(ACCESS.getPose(subLevel), localPos);
    }

    public static Vec3 transformForRender(Level level, BlockPos referenceLocalPos, Vec3 localPos) {
        // A null reference position returns localPos as is, which matches the no-sub-level result
        // of the Position overload.
        return referenceLocalPos == null ? localPos : transformForRender(level, Vec3.atCenterOf(referenceLocalPos), localPos);
    }

    public static Vec3 transformToLocal(Level level, Position referenceLocalPos, Vec3 globalPos) {
        Object subLevel = ACCESS.getContaining(level, referenceLocalPos);
        // The reverse of transformForRender: maps a world-space point back into the sub-level's
        // own coordinates, or returns globalPos unchanged when no pose is found.
        return ACCESS.transformPositionInverse(ACCESS.getPose(subLevel), globalPos);
    }

    public static Vec3 transformToLocal(Level level, BlockPos referenceLocalPos, Vec3 globalPos) {
        return referenceLocalPos == null ? globalPos : transformToLocal(level, Vec3.atCenterOf(referenceLocalPos), globalPos);
    }

    public static Vec3 transformDirectionToLocal(Level level, Position referenceLocalPos, Vec3 globalDirection) {
        Object subLevel = ACCESS.getContaining(level, referenceLocalPos);
        // Uses the pose's inverse normal transform instead of the position one, so the vector is
        // handled as a direction rather than as a point.
        return ACCESS.transformNormalInverse(ACCESS.getPose(subLevel), globalDirection);
    }

    public static Vec3 transformDirectionToLocal(Level level, BlockPos referenceLocalPos, Vec3 globalDirection) {
        return referenceLocalPos == null ? globalDirection : transformDirectionToLocal(level, Vec3.atCenterOf(referenceLocalPos), globalDirection);
    }

    public static Vec3 getRenderPosition(Level level, Position referenceLocalPos) {
        Object subLevel = ACCESS.getContaining(level, referenceLocalPos);
        // Reads the pose's position vector. Vec3.ZERO is returned when there is no sub-level or
        // the value can't be read.
        return ACCESS.getPoseVector(ACCESS.getPose(subLevel), "position", Vec3.ZERO);
    }

    public static Vec3 getRenderPosition(Level level, BlockPos referenceLocalPos) {
        return referenceLocalPos == null ? Vec3.ZERO : getRenderPosition(level, Vec3.atCenterOf(referenceLocalPos));
    }

    public static Vec3 getRenderRotationPoint(Level level, Position referenceLocalPos) {
        Object subLevel = ACCESS.getContaining(level, referenceLocalPos);
        return ACCESS.getPoseVector(ACCESS.getPose(subLevel), "rotationPoint", Vec3.ZERO);
    }

    public static Vec3 getRenderRotationPoint(Level level, BlockPos referenceLocalPos) {
        return referenceLocalPos == null ? Vec3.ZERO : getRenderRotationPoint(level, Vec3.atCenterOf(referenceLocalPos));
    }

    public static Vec3 getRenderScale(Level level, Position referenceLocalPos) {
        Object subLevel = ACCESS.getContaining(level, referenceLocalPos);
        // The unit-scale fallback (1, 1, 1) means that multiplying by the result leaves sizes
        // untouched outside a sub-level.
        return ACCESS.getPoseVector(ACCESS.getPose(subLevel), "scale", new Vec3(1.0D, 1.0D, 1.0D));
    }

    public static Vec3 getRenderScale(Level level, BlockPos referenceLocalPos) {
        return referenceLocalPos == null ? new Vec3(1.0D, 1.0D, 1.0D) : getRenderScale(level, Vec3.atCenterOf(referenceLocalPos));
    }

    public static Quaternionf getRenderOrientation(Level level, Position referenceLocalPos) {
        Object subLevel = ACCESS.getContaining(level, referenceLocalPos);
        // A fresh identity quaternion is the fallback. asQuaternion returns a new instance in
        // every branch, so callers may change the result without touching the pose.
        return ACCESS.getPoseQuaternion(ACCESS.getPose(subLevel), "orientation", new Quaternionf());
    }

    public static Quaternionf getRenderOrientation(Level level, BlockPos referenceLocalPos) {
        return referenceLocalPos == null ? new Quaternionf() : getRenderOrientation(level, Vec3.atCenterOf(referenceLocalPos));
    }

    /**
     * Plain Euclidean squared distance, used whenever the helper is unavailable. For example, (0,
     * 0, 0) to (1, 2, 2) gives 1 + 4 + 4 = 9.
     */
    private static double rawDistanceSquared(Position first, Position second) {
        if (first == null || second == null) {
            // Infinity makes a missing position compare as farther than any finite range, instead
            // of throwing.
            return Double.POSITIVE_INFINITY;
        }
        double deltaX = first.x() - second.x();
        double deltaY = first.y() - second.y();
        double deltaZ = first.z() - second.z();
        return deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ;
    }

    // Reflective bridge to Sable's helper; every call falls back to plain values when Sable is absent.
    private static final class HelperAccess {
        /**
         * All three fields are null together when create fails. The methods check only helper
         * before they use the Method fields.
         */
        private final Object helper;
        private final Method getContainingMethod;
        private final Method distanceSquaredMethod;

        private HelperAccess(Object helper, Method getContainingMethod, Method distanceSquaredMethod) {
            this.helper = helper;
            this.getContainingMethod = getContainingMethod;
            this.distanceSquaredMethod = distanceSquaredMethod;
        }

        /**
         * Reads the public static HELPER field of the Sable class, then finds the two helper
         * methods on that object's runtime class. getMethod only finds public methods.
         */
        public static HelperAccess create() {
            try {
                Class<?> sableClass = Class.forName("dev.ryanhcode.sable.Sable");
                Field helperField = sableClass.getField("HELPER");
                Object helper = helperField.get(null);
                Class<?> helperClass = helper.getClass();
                Method getContainingMethod = helperClass.getMethod("getContaining", Level.class, Position.class);
                Method distanceSquaredMethod = helperClass.getMethod("distanceSquaredWithSubLevels", Level.class, Position.class, Position.class);
                return new HelperAccess(helper, getContainingMethod, distanceSquaredMethod);
            } catch (ReflectiveOperationException ignored) {
                // A missing class, field or method produces an inert instance instead of an error.
                return new HelperAccess(null, null, null);
            }
        }

        public Object getContaining(Level level, Position pos) {
            if (helper == null || level == null || pos == null) {
                return null;
            }
            try {
                // An exception thrown inside the helper arrives wrapped in
                // InvocationTargetException, which is a ReflectiveOperationException, so it also
                // becomes null here.
                return getContainingMethod.invoke(helper, level, pos);
            } catch (ReflectiveOperationException ignored) {
                return null;
            }
        }

        public double distanceSquaredWithSubLevels(Level level, Position first, Position second) {
            if (helper == null || level == null || first == null || second == null) {
                return rawDistanceSquared(first, second);
            }
            try {
                Object result = distanceSquaredMethod.invoke(helper, level, first, second);
                // The result comes back boxed. Anything other than a Number falls back to the raw
                // distance.
                return result instanceof Number number ? number.doubleValue() : rawDistanceSquared(first, second);
            } catch (ReflectiveOperationException ignored) {
                return rawDistanceSquared(first, second);
            }
        }

        public Object getPose(Object subLevel) {
            if (subLevel == null) {
                return null;
            }
            Object pose = invokeNoArgs(subLevel, "renderPose");
            // Prefers renderPose, and uses logicalPose only when renderPose is missing or returns
            // null.
            return pose != null ? pose : invokeNoArgs(subLevel, "logicalPose");
        }

        public Vec3 transformPosition(Object pose, Vec3 pos) {
            return invokeVec3(pose, "transformPosition", pos);
        }

        public Vec3 transformPositionInverse(Object pose, Vec3 pos) {
            return invokeVec3(pose, "transformPositionInverse", pos);
        }

        public Vec3 transformNormalInverse(Object pose, Vec3 pos) {
            return invokeVec3(pose, "transformNormalInverse", pos);
        }

        public Vec3 getPoseVector(Object pose, String methodName, Vec3 fallback) {
            return asVec3(invokeNoArgs(pose, methodName), fallback);
        }

        public Quaternionf getPoseQuaternion(Object pose, String methodName, Quaternionf fallback) {
            return asQuaternion(invokeNoArgs(pose, methodName), fallback);
        }

        /**
         * Looks up a public no-argument method on the target's runtime class on each call. A null
         * target, a missing method or a thrown exception all give null, which callers treat as a
         * reason to use their fallback.
         */
        private static Object invokeNoArgs(Object target, String methodName) {
            if (target == null) {
                return null;
            }
            try {
                Method method = target.getClass().getMethod(methodName);
                return method.invoke(target);
            } catch (ReflectiveOperationException ignored) {
                return null;
            }
        }

        /**
         * The input vector also serves as the fallback. It is passed to the pose method, and it is
         * returned untouched when the pose is null, the call fails, or the result is not a Vec3.
         */
        private static Vec3 invokeVec3(Object target, String methodName, Vec3 fallback) {
            if (target == null || fallback == null) {
                return fallback;
            }
            try {
                Method method = target.getClass().getMethod(methodName, Vec3.class);
                Object result = method.invoke(target, fallback);
                return result instanceof Vec3 vec ? vec : fallback;
            } catch (ReflectiveOperationException ignored) {
                return fallback;
            }
        }

        /**
         * Converts any object with public x(), y() and z() methods that return numbers into a
         * Vec3, so the helper's own vector type never has to be named here.
         */
        private static Vec3 asVec3(Object target, Vec3 fallback) {
            if (target == null) {
                return fallback;
            }
            try {
                Method xMethod = target.getClass().getMethod("x");
                Method yMethod = target.getClass().getMethod("y");
                Method zMethod = target.getClass().getMethod("z");
                Object xValue = xMethod.invoke(target);
                Object yValue = yMethod.invoke(target);
                Object zValue = zMethod.invoke(target);
                // Any boxed number type is accepted, so a float 1.5f becomes the double 1.5. If
                // any of the three values isn't a Number, the fallback is returned.
                if (xValue instanceof Number xNumber && yValue instanceof Number yNumber && zValue instanceof Number zNumber) {
                    return new Vec3(xNumber.doubleValue(), yNumber.doubleValue(), zNumber.doubleValue());
                }
            } catch (ReflectiveOperationException ignored) {
                return fallback;
            }
            return fallback;
        }

        /**
         * Works like asVec3 with a fourth w() component. Values are narrowed to float because
         * Quaternionf stores floats.
         */
        private static Quaternionf asQuaternion(Object target, Quaternionf fallback) {
            if (target == null) {
                return new Quaternionf(fallback);
            }
            // A JOML quaternion is copied directly instead of being read component by component.
            if (target instanceof Quaternionf quaternionf) {
                return new Quaternionf(quaternionf);
            }
            try {
                Method xMethod = target.getClass().getMethod("x");
                Method yMethod = target.getClass().getMethod("y");
                Method zMethod = target.getClass().getMethod("z");
                Method wMethod = target.getClass().getMethod("w");
                Object xValue = xMethod.invoke(target);
                Object yValue = yMethod.invoke(target);
                Object zValue = zMethod.invoke(target);
                Object wValue = wMethod.invoke(target);
                if (xValue instanceof Number xNumber && yValue instanceof Number yNumber && zValue instanceof Number zNumber && wValue instanceof Number wNumber) {
                    return new Quaternionf(xNumber.floatValue(), yNumber.floatValue(), zNumber.floatValue(), wNumber.floatValue());
                }
            } catch (ReflectiveOperationException ignored) {
            }
            // Reached after a failed lookup or a non-numeric component. The fallback is copied so
            // the caller's instance is never handed back.
            return new Quaternionf(fallback);
        }
    }
}
