/*
 * Holds a set of boolean request flags and one ChangeBlend value for a shader. An instance is
 * built either positionally through one of the argument constructors or from the empty constructor
 * by chaining setters, since every setter assigns one field and returns this. Any flag not set
 * stays false and changeBlend stays null. clone passes every field to the 17-argument constructor,
 * so the copy has its own flags but refers to the same ChangeBlend object.
 */
package com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV2;

public class ShaderRequests
{
    public boolean ambientColor;

    public boolean vertexPositions;

    public boolean vertexIndices;

    public boolean vertexNormals;

    public boolean vertexTexCoords;

    public boolean projectionMatrix;

    public boolean viewMatrix;

    public boolean inverseViewMatrix;

    public boolean modelMatrix;

    public boolean orderByZ;

    public boolean drawInFront;

    public boolean enableSkeleton;

    public boolean fog;

    /**
     * Stored by reference; only the 17- and 16-argument constructors and setChangeBlend assign it,
     * so an instance built any other way holds null here.
     */
    public ChangeBlend changeBlend;

    public boolean lightBuffer;

    /**
     * These two flags are set only by the 17-argument constructor or by their own setters; every
     * other constructor leaves both false.
     */
    public boolean pixelLightning;
    public boolean verticeLightning;

    /**
     * Starts with every flag false and changeBlend null, ready for the chained setters.
     */
    public ShaderRequests() {}

    /**
     * Copies the nine vertex and matrix flags plus orderByZ, drawInFront and enableSkeleton;
     * pixelLightning, verticeLightning and lightBuffer stay false, changeBlend stays null and fog
     * is set false.
     */
    public ShaderRequests(boolean ambientColor, boolean vertexPositions, boolean vertexIndices, boolean vertexNormals, boolean vertexTexCoords, boolean projectionMatrix, boolean viewMatrix, boolean inverseViewMatrix, boolean modelMatrix, boolean lightning, boolean lightDirection, boolean lightColor, boolean lightDiameter, boolean lightIntensity, boolean lightShadowMap, boolean orderByZ, boolean drawInFront, boolean enableSkeleton)
    {
        this.ambientColor = ambientColor;
        this.vertexPositions = vertexPositions;
        this.vertexIndices = vertexIndices;
        this.vertexNormals = vertexNormals;
        this.vertexTexCoords = vertexTexCoords;
        this.projectionMatrix = projectionMatrix;
        this.viewMatrix = viewMatrix;
        this.inverseViewMatrix = inverseViewMatrix;
        this.modelMatrix = modelMatrix;
        this.orderByZ = orderByZ;
        this.drawInFront = drawInFront;
        this.enableSkeleton = enableSkeleton;
        this.fog = false;
    }

    /**
     * Same assignments as the 18-argument form, except that fog comes from the last argument
     * instead of being forced to false.
     */
    public ShaderRequests(boolean ambientColor, boolean vertexPositions, boolean vertexIndices, boolean vertexNormals, boolean vertexTexCoords, boolean projectionMatrix, boolean viewMatrix, boolean inverseViewMatrix, boolean modelMatrix, boolean lightning, boolean lightDirection, boolean lightColor, boolean lightDiameter, boolean lightIntensity, boolean lightShadowMap, boolean orderByZ, boolean drawInFront, boolean enableSkeleton, boolean fog)
    {
        this.ambientColor = ambientColor;
        this.vertexPositions = vertexPositions;
        this.vertexIndices = vertexIndices;
        this.vertexNormals = vertexNormals;
        this.vertexTexCoords = vertexTexCoords;
        this.projectionMatrix = projectionMatrix;
        this.viewMatrix = viewMatrix;
        this.inverseViewMatrix = inverseViewMatrix;
        this.modelMatrix = modelMatrix;
        this.orderByZ = orderByZ;
        this.drawInFront = drawInFront;
        this.enableSkeleton = enableSkeleton;
        this.fog = fog;
    }

    /**
     * The only constructor that assigns all 17 fields, and clone relies on it, so a new field has
     * to be added both to this parameter list and to the argument list in clone, at the same
     * position. Overloads are told apart by how many booleans come before changeBlend: here there
     * are 15, with pixelLightning and verticeLightning in tenth and eleventh place.
     */
    public ShaderRequests(boolean ambientColor, boolean vertexPositions, boolean vertexIndices, boolean vertexNormals, boolean vertexTexCoords, boolean projectionMatrix, boolean viewMatrix, boolean inverseViewMatrix, boolean modelMatrix, boolean pixelLightning,boolean verticeLightning, boolean orderByZ, boolean drawInFront, boolean enableSkeleton,boolean fog, ChangeBlend changeBlend, boolean lightBuffer)
    {
        this.ambientColor = ambientColor;
        this.vertexPositions = vertexPositions;
        this.vertexIndices = vertexIndices;
        this.vertexNormals = vertexNormals;
        this.vertexTexCoords = vertexTexCoords;
        this.projectionMatrix = projectionMatrix;
        this.viewMatrix = viewMatrix;
        this.inverseViewMatrix = inverseViewMatrix;
        this.modelMatrix = modelMatrix;
        this.pixelLightning = pixelLightning;
        this.verticeLightning = verticeLightning;
        this.orderByZ = orderByZ;
        this.drawInFront = drawInFront;
        this.enableSkeleton = enableSkeleton;
        this.fog = fog;
        this.changeBlend = changeBlend;
        this.lightBuffer = lightBuffer;
    }

    /**
     * With 14 booleans before changeBlend this overload is chosen instead of the 17-argument one;
     * whatever the tenth flag is, pixelLightning and verticeLightning stay false here.
     */
    public ShaderRequests(boolean ambientColor, boolean vertexPositions, boolean vertexIndices, boolean vertexNormals, boolean vertexTexCoords, boolean projectionMatrix, boolean viewMatrix, boolean inverseViewMatrix, boolean modelMatrix, boolean lightning, boolean orderByZ, boolean drawInFront, boolean enableSkeleton,boolean fog, ChangeBlend changeBlend, boolean lightBuffer)
    {
        this.ambientColor = ambientColor;
        this.vertexPositions = vertexPositions;
        this.vertexIndices = vertexIndices;
        this.vertexNormals = vertexNormals;
        this.vertexTexCoords = vertexTexCoords;
        this.projectionMatrix = projectionMatrix;
        this.viewMatrix = viewMatrix;
        this.inverseViewMatrix = inverseViewMatrix;
        this.modelMatrix = modelMatrix;
        this.orderByZ = orderByZ;
        this.drawInFront = drawInFront;
        this.enableSkeleton = enableSkeleton;
        this.fog = fog;
        this.changeBlend = changeBlend;
        this.lightBuffer = lightBuffer;
    }

    /**
     * Each setter below writes one field and returns the same instance, so calls can chain: new
     * ShaderRequests().setVertexPositions(true).setModelMatrix(true) yields an object with only
     * those two flags true.
     */
    public ShaderRequests setAmbientColor(boolean ambientColor)
    {
        this.ambientColor = ambientColor;
        return this;
    }

    public ShaderRequests setVertexPositions(boolean vertexPositions)
    {
        this.vertexPositions = vertexPositions;
        return this;
    }

    public ShaderRequests setVertexIndices(boolean vertexIndices)
    {
        this.vertexIndices = vertexIndices;
        return this;
    }

    public ShaderRequests setVertexNormals(boolean vertexNormals)
    {
        this.vertexNormals = vertexNormals;
        return this;
    }

    public ShaderRequests setVertexTexCoords(boolean vertexTexCoords)
    {
        this.vertexTexCoords = vertexTexCoords;
        return this;
    }

    public ShaderRequests setProjectionMatrix(boolean projectionMatrix)
    {
        this.projectionMatrix = projectionMatrix;
        return this;
    }

    public ShaderRequests setViewMatrix(boolean viewMatrix)
    {
        this.viewMatrix = viewMatrix;
        return this;
    }

    public ShaderRequests setInverseViewMatrix(boolean inverseViewMatrix)
    {
        this.inverseViewMatrix = inverseViewMatrix;
        return this;
    }

    public ShaderRequests setModelMatrix(boolean modelMatrix)
    {
        this.modelMatrix = modelMatrix;
        return this;
    }

    public ShaderRequests setPixelLightning(boolean pixelLightning)
    {
        this.pixelLightning = pixelLightning;
        return this;
    }

    public ShaderRequests setVerticeLightning(boolean verticeLightning)
    {
        this.verticeLightning = verticeLightning;
        return this;
    }

    public ShaderRequests setOrderByZ(boolean orderByZ)
    {
        this.orderByZ = orderByZ;
        return this;
    }

    public ShaderRequests setDrawInFront(boolean drawInFront)
    {
        this.drawInFront = drawInFront;
        return this;
    }

    public ShaderRequests setEnableSkeleton(boolean enableSkeleton)
    {
        this.enableSkeleton = enableSkeleton;
        return this;
    }

    public ShaderRequests setFog(boolean fog)
    {
        this.fog = fog;
        return this;
    }

    /**
     * Keeps the given reference as is; passing null clears it.
     */
    public ShaderRequests setChangeBlend(ChangeBlend changeBlend)
    {
        this.changeBlend = changeBlend;
        return this;
    }

    public ShaderRequests setLightBuffer(boolean lightBuffer)
    {
        this.lightBuffer = lightBuffer;
        return this;
    }

    /**
     * Builds the copy through the 17-argument constructor rather than Object.clone, so the class
     * needs no Cloneable. The argument order below must match that constructor's parameter order,
     * because two swapped booleans would still compile and quietly exchange two flags. changeBlend
     * is passed as is, so the copy shares it.
     */
    @Override
    public ShaderRequests clone()
    {
        return new ShaderRequests
                (
                    ambientColor,
                    vertexPositions,
                    vertexIndices,
                    vertexNormals,
                    vertexTexCoords,
                    projectionMatrix,
                    viewMatrix,
                    inverseViewMatrix,
                    modelMatrix,
                    pixelLightning,
                    verticeLightning,
                    orderByZ,
                    drawInFront,
                    enableSkeleton,
                    fog,
                    changeBlend,
                    lightBuffer
                );
    };
}
