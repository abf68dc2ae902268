package com.obdetix.tinyboxing.Engines.Engine.Renders.RenderPass;

import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Camera;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Light.Light;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Primitives.Vertex;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3;
import com.obdetix.tinyboxing.Engines.Graphics.GraphicsEngine;
import com.obdetix.tinyboxing.Engines.Utils.Mathematicals.Mathf;

public class RenderPass {
    /**
     * Tests whether a point lies in front of the viewer.
     * @param vertexPosition Position of the point to test
     * @param lookingDirection Viewer look direction (normalized), use transform::forward to get it directly
     * @param lookingPosition Viewer position
     * @param bias Minimal dot product between the look direction and the direction to the point
     * @return True if the point is in front of the viewer, false otherwise.
     */
    public boolean isOnRect(Vector3 vertexPosition, Vector3 lookingDirection, Vector3 lookingPosition, float bias) {
        // dir runs from the viewer to the point, so its dot with the look direction is the cosine
        // of the angle off-axis once normalized.
        Vector3 dir = vertexPosition.remove(lookingPosition);
        float dot = dir.normalize().dotProduct(lookingDirection);
        // A dot exactly equal to bias still counts as in front; only values below it are rejected.
        if (dot < bias) {
            return false;
        }
        return true;
    }

    /**
     * Tests whether a vertex buffer is visible from the viewer.
     * @param vertex The vertex buffer to display
     * @param vertexScale The vertex multiplier
     * @param vertexPosition Position of the vertex buffer
     * @param lookingDirection Viewer look direction (normalized), use transform::forward to get it directly
     * @param lookingPosition Viewer position
     * @param lookingLeft Viewer side vector, used to test both sides of the bounding size.
     */
    public boolean isOnRect(Vertex vertex, float vertexScale, Vector3 vertexPosition, Vector3 lookingDirection, Vector3 lookingPosition, Vector3 lookingLeft, float bias, float maxDistance) {

        // Every threshold below is a squared length, so dis is compared as a squared distance.
        float dis = vertexPosition.squaredDistance(lookingPosition);
        float boundingSize = vertex.getBoundingSize() * vertexScale;

        // Anything whose centre is within its own bounding size of the viewer is accepted whatever
        // the direction; e.g. boundingSize 2 gives minDis 4.
        float minDis = boundingSize*boundingSize;
        if (dis <= minDis) {
            return true;
        }

        // The bounding size extends the range so objects whose edge reaches maxDistance still
        // pass; maxDistance 10, boundingSize 2 gives 144.
        float maxDis = (maxDistance + boundingSize)*(maxDistance + boundingSize);

        if (dis <= maxDis) {
            Vector3 dir = vertexPosition.remove(lookingPosition);
            float dot = dir.normalize().dotProduct(lookingDirection);
            // The centre test needs a dot strictly above bias, while the side tests below also
            // accept equality.
            if (dot>bias)
                return true;

            // Normalized so each side offset is exactly boundingSize long.
            lookingLeft = lookingLeft.normalize();

            //do more corner verification
            Vector3 relativePosition = vertexPosition.add(lookingLeft.multiply(boundingSize));

            // Tests the two points boundingSize to either side of the centre, so a large object
            // whose centre is off-axis can still pass.
            if (isOnRect(relativePosition, lookingDirection, lookingPosition, bias)) {
                return true;
            }
            relativePosition = vertexPosition.add(lookingLeft.multiply(-boundingSize));
            if (isOnRect(relativePosition, lookingDirection, lookingPosition, bias)) {
                return true;
            }
        }
        return false;
    }
    public boolean isOnRect(Vertex vertex, float vertexScale, Vector3 vertexPosition, Vector3 lookingDirection, Vector3 lookingPosition, Vector3 lookingLeft, float bias, float minimalDistance, float maxDistance) {

        float dis = vertexPosition.squaredDistance(lookingPosition);
        float boundingSize = vertex.getBoundingSize() * vertexScale;

        // Sums the squares instead of squaring the sum; minimalDistance 3 and boundingSize 4 give
        // 25, a radius of 5 rather than 7.
        float minDis = minimalDistance*minimalDistance + boundingSize*boundingSize;
        if (dis <= minDis) {
            return true;
        }

        float maxDis = (maxDistance + boundingSize)*(maxDistance + boundingSize);

        if (dis <= maxDis) {
            Vector3 dir = vertexPosition.remove(lookingPosition);
            float dot = dir.normalize().dotProduct(lookingDirection);
            if (dot>bias)
                return true;

            lookingLeft = lookingLeft.normalize();

            //do more corner verification
            Vector3 relativePosition = vertexPosition.add(lookingLeft.multiply(boundingSize));

            if (isOnRect(relativePosition, lookingDirection, lookingPosition, bias)) {
                return true;
            }
            relativePosition = vertexPosition.add(lookingLeft.multiply(-boundingSize));
            if (isOnRect(relativePosition, lookingDirection, lookingPosition, bias)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Tests whether a vertex buffer is visible from the viewer, using the camera's bias and render distance.
     * @param vertex The vertex buffer to display
     * @param vertexScale The vertex multiplier
     * @param vertexPosition Position of the vertex buffer
     * @param lookingDirection Viewer look direction (normalized), use transform::forward to get it directly
     * @param lookingPosition Viewer position
     * @param lookingLeft Viewer side vector, used to test both sides of the bounding size.
     */
    public boolean isOnRect(Vertex vertex, float vertexScale, Vector3 vertexPosition, Vector3 lookingDirection, Vector3 lookingPosition, Vector3 lookingLeft, Camera camera) {
        // determineCameraOcclusionBias returns 0 for every projection, so the centre test passes
        // whenever the dot with the look direction is positive.
        return isOnRect(vertex, vertexScale, vertexPosition, lookingDirection, lookingPosition, lookingLeft, determineCameraOcclusionBias(camera), camera.getRenderDistance());
    }
    /**
     * Tests whether a vertex buffer is visible from the camera.
     * @param vertex The vertex buffer to display
     * @param vertexScale The vertex multiplier
     * @param vertexPosition Position of the vertex buffer
     */
    public boolean isOnRect(Vertex vertex, float vertexScale, Vector3 vertexPosition, Camera camera) {
        // The side offsets are tried with both signs, so passing right() instead of a left vector
        // gives the same result.
        return isOnRect(vertex, vertexScale, vertexPosition, camera.gameObject.transform.forward(), camera.gameObject.transform.getGlobalPosition(), camera.gameObject.transform.right(), determineCameraOcclusionBias(camera), camera.getRenderDistance());
    }
    /**
     * Tests whether a vertex buffer is within reach of the light.
     * @param vertex The vertex buffer to display
     * @param vertexScale The vertex multiplier
     * @param vertexPosition Position of the vertex buffer
     */
    public boolean isOnRect(Vertex vertex, float vertexScale, Vector3 vertexPosition, Light light) {
        // Sun lights reach every object; no distance test is made.
        if (light.type == Light.Type.Sun) {
            return true;
        }
        Vector3 lookingPosition = light.gameObject.transform.getGlobalPosition();

        float dis = vertexPosition.squaredDistance(lookingPosition);
        float boundingSize = vertex.getBoundingSize() * vertexScale;

        if (light.type == Light.Type.Point) {
            // Accepted when the squared distance is at most diameter squared plus bounding size
            // squared; diameter 3 and bounding size 4 allow 25.
            float minDis = light.getDiameter()*light.getDiameter() + boundingSize*boundingSize;
            return dis <= minDis;
        }else if (light.type == Light.Type.Spot) {
            // Spot lights use the same range as point lights, with no direction check.
            float minDis = light.getDiameter()*light.getDiameter() + boundingSize*boundingSize;
            if (dis <= minDis) {
                return true;
            }
        }else if (light.type == Light.Type.Directional) {
            // Directional lights take their range from getDistance instead of getDiameter.
            float minDis = light.getDistance()*light.getDistance() + boundingSize*boundingSize;
            if (dis <= minDis) {
                return true;
            }
        }else {
            // Unknown light types are logged and treated as out of reach.
            System.out.println("Light type ("+light.type+") is not registered on renderPass inOnRect()");
        }
        return false;
    }




    /**
     * A wider fov gives a lower bias: fov 80 gives 1 - 0.5 = 0.5, and fov 160 gives 0 before the
     * clamp.
     */
    private float determineOcclusionBias(float fov) {
        float occlusionValue;
        occlusionValue = fov/160.0f;
        occlusionValue = 1.0f - occlusionValue;
        occlusionValue = Mathf.clamp(0.0f, occlusionValue, 0.8f);

        return occlusionValue;
    }
    public float determineCameraOcclusionBias(Camera camera) {
        // Both branches return 0, so the projection does not change the bias.
        if (camera.getProjection() == Camera.Projection.Perspective) {
            return 0.0f;
        }else {
            return 0.0f;
        }
    }

    /**
     * Does nothing in this class.
     */
    public void onWorld(GraphicsEngine graphicsEngine) {

    }

    public void preCamera(GraphicsEngine graphicsEngine, Camera renderCamera) {

    }

}
