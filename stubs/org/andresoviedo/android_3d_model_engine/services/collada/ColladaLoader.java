/*
 * Stand-in for the outside library org.andresoviedo.android_3d_model_engine (COLLADA loading), which
 * DAE.java imports: own code, only the members DAE.java calls. ColladaLoader reads the file.
 */
package org.andresoviedo.android_3d_model_engine.services.collada;

import android.opengl.Matrix;

import com.jme3.math.Matrix4f;
import com.jme3.math.Transform;

import org.andresoviedo.android_3d_model_engine.animation.Animation;
import org.andresoviedo.android_3d_model_engine.animation.JointTransform;
import org.andresoviedo.android_3d_model_engine.animation.KeyFrame;
import org.andresoviedo.android_3d_model_engine.model.AnimatedModel;
import org.andresoviedo.android_3d_model_engine.model.Object3DData;
import org.andresoviedo.android_3d_model_engine.services.LoadListener;
import org.andresoviedo.android_3d_model_engine.services.collada.entities.JointData;
import org.andresoviedo.android_3d_model_engine.services.collada.entities.MeshData;
import org.andresoviedo.android_3d_model_engine.services.collada.entities.SkeletonData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads a COLLADA 1.4 document with the platform's DOM parser: the image file names; each
 * geometry's <triangles> and <polylist> (positions, normals, first texture coordinates); the skin
 * of a geometry (bind shape matrix, joints, inverse bind matrices, the three largest weights a
 * vertex) with its joint node tree; and the joints' matrix keyframes, handed on at 1/24 s steps.
 * COLLADA writes matrices by rows; they are handed on by columns.
 */
public class ColladaLoader {

    private final Map<String, Element> ids = new HashMap<>();
    private final Document document;

    private ColladaLoader(Document document) {
        this.document = document;
        for (Element element : all(document, "*")) {
            if (element.hasAttribute("id")) ids.put(element.getAttribute("id"), element);
        }
    }

    /**
     * The image file names of the COLLADA document's library_images, relative to the document's
     * folder (an absolute path gives its file name).
     */
    public static List<String> getImages(InputStream is) throws Exception {
        List<String> images = new ArrayList<>();
        for (Element image : all(parse(is), "image")) {
            for (Element initFrom : all(image, "init_from")) {
                String path = initFrom.getTextContent().trim().replace('\\', '/');
                if (path.startsWith("file://")) path = path.substring("file://".length());
                if (path.startsWith("/") || path.contains(":")) path = path.substring(path.lastIndexOf('/') + 1);
                if (!path.isEmpty()) images.add(path);
            }
        }
        return images;
    }

    /**
     * Reads the COLLADA document; null when nothing was loaded, after listener.onLoadError.
     */
    public static ModelLoaderResult load(InputStream is, LoadListener listener) {
        listener.onStart();
        try {
            ModelLoaderResult result = new ColladaLoader(parse(is)).read(listener);
            listener.onLoadComplete();
            return result;
        } catch (Exception e) {
            listener.onLoadError(e);
            return null;
        }
    }

    private static Document parse(InputStream is) throws Exception {
        if (is == null) {
            throw new FileNotFoundException("the file cannot be opened");
        }
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        builder.setErrorHandler(new DefaultHandler());
        Document document = builder.parse(is);
        String root = document.getDocumentElement().getTagName();
        if (!root.equals("COLLADA")) {
            throw new IOException("not a COLLADA document (its root is <" + root + ">)");
        }
        return document;
    }

    private ModelLoaderResult read(LoadListener listener) {
        ModelLoaderResult result = new ModelLoaderResult();
        Map<String, Element> skins = new HashMap<>();
        for (Element skin : all(document, "skin")) {
            skins.put(skin.getAttribute("source").substring(1), skin);
        }
        Animation animation = readAnimation();

        for (Element geometry : all(document, "geometry")) {
            Element mesh = child(geometry, "mesh");
            if (mesh == null) continue;
            String id = geometry.getAttribute("id");
            String name = geometry.hasAttribute("name") ? geometry.getAttribute("name") : id;
            Element skin = skins.get(id);
            listener.onProgress(name);

            SkeletonData skeleton = skin != null ? readSkeleton(skin) : null;
            MeshData meshData = readMesh(id, mesh, skin);
            Object3DData data;
            if (skeleton != null) {
                result.skeletons.put(id, skeleton);
                data = new AnimatedModel(name, meshData, animation);
            } else {
                data = new Object3DData(name, meshData);
            }
            result.object3DDataList.add(data);
            listener.onLoad(data);
        }
        return result;
    }

    // region mesh

    private MeshData readMesh(String id, Element mesh, Element skin) {
        Vertices out = new Vertices();
        if (skin != null) readWeights(skin, out);
        List<org.andresoviedo.android_3d_model_engine.model.Element> elements = new ArrayList<>();

        for (Element primitive : children(mesh, null)) {
            boolean polylist = primitive.getTagName().equals("polylist");
            if (!polylist && !primitive.getTagName().equals("triangles")) continue;

            // Each input as {semantic, offset, source}; the VERTEX input stands for the inputs of <vertices>.
            List<String[]> inputs = new ArrayList<>();
            int stride = 0;
            for (Element input : children(primitive, "input")) {
                String offset = input.getAttribute("offset");
                stride = Math.max(stride, Integer.parseInt(offset) + 1);
                if (input.getAttribute("semantic").equals("VERTEX")) {
                    for (Element shared : children(byId(input.getAttribute("source")), "input")) {
                        inputs.add(new String[]{shared.getAttribute("semantic"), offset, shared.getAttribute("source")});
                    }
                } else {
                    inputs.add(new String[]{input.getAttribute("semantic"), offset, input.getAttribute("source")});
                }
            }
            int[] p = child(primitive, "p") != null ? ints(child(primitive, "p")) : new int[0];
            int[] vcount = polylist ? ints(child(primitive, "vcount")) : null;
            int polygons = polylist ? vcount.length : p.length / (stride * 3);

            org.andresoviedo.android_3d_model_engine.model.Element element = new org.andresoviedo.android_3d_model_engine.model.Element();
            int corner = 0;
            for (int i = 0; i < polygons; i++) {
                int count = polylist ? vcount[i] : 3;
                int[] polygon = new int[count];
                for (int k = 0; k < count; k++) {
                    polygon[k] = out.add(p, (corner + k) * stride, stride, inputs);
                }
                corner += count;
                for (int k = 1; k + 1 < count; k++) {
                    element.getIndices().addAll(Arrays.asList(polygon[0], polygon[k], polygon[k + 1]));
                }
            }
            elements.add(element);
        }
        return new MeshData(id, out.positions.toArray(), out.uvs.toArray(), out.normals.toArray(), elements,
                skin != null ? bindShapeMatrix(skin) : null,
                skin != null ? out.joints.toIntArray() : null, skin != null ? out.weights.toArray() : null);
    }

    private static float[] bindShapeMatrix(Element skin) {
        Element matrix = child(skin, "bind_shape_matrix");
        if (matrix != null) return columns(floats(matrix), 0);
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        return m;
    }

    /**
     * The three largest weights of each position of the skin, scaled to add up to 1.
     */
    private void readWeights(Element skin, Vertices out) {
        Element vertexWeights = child(skin, "vertex_weights");
        int jointOffset = 0, weightOffset = 0, stride = 0;
        float[] weights = new float[0];
        for (Element input : children(vertexWeights, "input")) {
            int offset = Integer.parseInt(input.getAttribute("offset"));
            stride = Math.max(stride, offset + 1);
            if (input.getAttribute("semantic").equals("JOINT")) jointOffset = offset;
            if (input.getAttribute("semantic").equals("WEIGHT")) {
                weightOffset = offset;
                weights = source(input.getAttribute("source")).data;
            }
        }
        int[] vcount = ints(child(vertexWeights, "vcount"));
        int[] v = ints(child(vertexWeights, "v"));
        out.skinJoints = new float[vcount.length * 3];
        out.skinWeights = new float[vcount.length * 3];
        int at = 0;
        for (int i = 0; i < vcount.length; i++) {
            for (int k = 0; k < vcount[i]; k++, at += stride) {
                int joint = v[at + jointOffset];
                float weight = weights[v[at + weightOffset]];
                // Kept sorted, largest first; -1 names the bind shape, which is no joint.
                for (int slot = 0; slot < 3 && joint >= 0; slot++) {
                    if (weight > out.skinWeights[i * 3 + slot]) {
                        for (int move = 2; move > slot; move--) {
                            out.skinWeights[i * 3 + move] = out.skinWeights[i * 3 + move - 1];
                            out.skinJoints[i * 3 + move] = out.skinJoints[i * 3 + move - 1];
                        }
                        out.skinWeights[i * 3 + slot] = weight;
                        out.skinJoints[i * 3 + slot] = joint;
                        break;
                    }
                }
            }
            float sum = out.skinWeights[i * 3] + out.skinWeights[i * 3 + 1] + out.skinWeights[i * 3 + 2];
            for (int slot = 0; slot < 3 && sum > 0; slot++) out.skinWeights[i * 3 + slot] /= sum;
        }
    }

    /**
     * The vertices of a mesh, one for each distinct set of indices a corner gives.
     */
    private class Vertices {
        final Floats positions = new Floats(), normals = new Floats(), uvs = new Floats();
        final Floats joints = new Floats(), weights = new Floats();
        final Map<String, Integer> corners = new HashMap<>();
        float[] skinJoints;
        float[] skinWeights;

        int add(int[] p, int at, int stride, List<String[]> inputs) {
            String key = Arrays.toString(Arrays.copyOfRange(p, at, at + stride));
            Integer index = corners.get(key);
            if (index != null) return index;
            index = corners.size();
            corners.put(key, index);
            boolean normal = false, uv = false;
            for (String[] input : inputs) {
                int i = p[at + Integer.parseInt(input[1])];
                if (input[0].equals("POSITION")) {
                    positions.add(source(input[2]), i, 3);
                    if (skinJoints != null) {
                        joints.add(skinJoints, i, 3);
                        weights.add(skinWeights, i, 3);
                    }
                } else if (input[0].equals("NORMAL") && !normal) {
                    normals.add(source(input[2]), i, 3);
                    normal = true;
                } else if (input[0].equals("TEXCOORD") && !uv) {
                    uvs.add(source(input[2]), i, 2);
                    uv = true;
                }
            }
            return index;
        }
    }

    private static class Floats {
        float[] data = new float[64];
        int size;

        /**
         * Adds the first count values of item index of a source whose items are stride apart.
         */
        void add(Source source, int index, int count) {
            for (int k = 0; k < count; k++) put(k < source.stride ? source.data[index * source.stride + k] : 0);
        }

        void add(float[] items, int index, int count) {
            for (int k = 0; k < count; k++) put(items[index * count + k]);
        }

        void put(float value) {
            if (size == data.length) data = Arrays.copyOf(data, size * 2);
            data[size++] = value;
        }

        float[] toArray() {
            return Arrays.copyOf(data, size);
        }

        int[] toIntArray() {
            int[] array = new int[size];
            for (int i = 0; i < size; i++) array[i] = (int) data[i];
            return array;
        }
    }

    // endregion

    // region skeleton and animation

    private SkeletonData readSkeleton(Element skin) {
        List<String> names = new ArrayList<>();
        float[] inverseBind = null;
        for (Element input : children(child(skin, "joints"), "input")) {
            Element source = byId(input.getAttribute("source"));
            if (input.getAttribute("semantic").equals("JOINT")) {
                Element array = child(source, "Name_array") != null ? child(source, "Name_array") : child(source, "IDREF_array");
                names.addAll(Arrays.asList(words(array)));
            } else if (input.getAttribute("semantic").equals("INV_BIND_MATRIX")) {
                inverseBind = source(input.getAttribute("source")).data;
            }
        }
        Element root = skeletonRoot(((Element) skin.getParentNode()).getAttribute("id"), names);
        if (root == null) return null;
        return new SkeletonData(readJoint(root, null, names, inverseBind, new int[]{names.size()}));
    }

    /**
     * The node the skin's <instance_controller> names as its skeleton, else the outermost joint
     * node above the skin's first joint.
     */
    private Element skeletonRoot(String controllerId, List<String> names) {
        for (Element instance : all(document, "instance_controller")) {
            Element skeleton = child(instance, "skeleton");
            if (instance.getAttribute("url").equals("#" + controllerId) && skeleton != null) {
                return byId(skeleton.getTextContent().trim());
            }
        }
        for (Element node : all(document, "node")) {
            if (jointIndex(node, names) == 0) {
                while (node.getParentNode() instanceof Element && isJoint((Element) node.getParentNode(), names)) {
                    node = (Element) node.getParentNode();
                }
                return node;
            }
        }
        return null;
    }

    private JointData readJoint(Element node, float[] parentBind, List<String> names, float[] inverseBind, int[] nextIndex) {
        float[] local = localTransform(node);
        float[] bind = local;
        if (parentBind != null) {
            bind = new float[16];
            Matrix.multiplyMM(bind, 0, parentBind, 0, local, 0);
        }
        int index = jointIndex(node, names);
        float[] inverse = new float[16];
        if (index >= 0 && inverseBind != null) {
            inverse = columns(inverseBind, index * 16);
        } else {
            Matrix.invertM(inverse, 0, bind, 0);
        }
        if (index < 0) index = nextIndex[0]++;

        String id = node.getAttribute("id");
        JointData joint = new JointData(node.hasAttribute("name") ? node.getAttribute("name") : id, id, index, local, bind, inverse);
        for (Element child : children(node, "node")) {
            if (isJoint(child, names)) joint.children.add(readJoint(child, bind, names, inverseBind, nextIndex));
        }
        return joint;
    }

    private static boolean isJoint(Element node, List<String> names) {
        return node.getTagName().equals("node") && (node.getAttribute("type").equals("JOINT") || jointIndex(node, names) >= 0);
    }

    /**
     * The place of the node in the skin's joint names, which name nodes by sid, id or name.
     */
    private static int jointIndex(Element node, List<String> names) {
        for (String attribute : new String[]{"sid", "id", "name"}) {
            if (node.hasAttribute(attribute) && names.contains(node.getAttribute(attribute))) {
                return names.indexOf(node.getAttribute(attribute));
            }
        }
        return -1;
    }

    /**
     * The node's <matrix>, <translate>, <rotate> and <scale>, applied in document order.
     */
    private static float[] localTransform(Element node) {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        for (Element element : children(node, null)) {
            String tag = element.getTagName();
            if (tag.equals("matrix")) {
                float[] result = new float[16];
                Matrix.multiplyMM(result, 0, m, 0, columns(floats(element), 0), 0);
                m = result;
            } else if (tag.equals("translate")) {
                float[] v = floats(element);
                Matrix.translateM(m, 0, v[0], v[1], v[2]);
            } else if (tag.equals("rotate")) {
                float[] v = floats(element);
                Matrix.rotateM(m, 0, v[3], v[0], v[1], v[2]);
            } else if (tag.equals("scale")) {
                float[] v = floats(element);
                Matrix.scaleM(m, 0, v[0], v[1], v[2]);
            }
        }
        return m;
    }

    /**
     * The poses of every channel that animates a node's whole matrix, taken KEYFRAMES_PER_SECOND
     * times a second from 0 to the last key of any channel, so that keyframes played at that rate
     * last as long as the file's animation; null when there is no such channel.
     */
    private Animation readAnimation() {
        Map<String, float[][]> channels = new HashMap<>();
        float length = 0;
        for (Element channel : all(document, "channel")) {
            String target = channel.getAttribute("target");
            if (!target.contains("/")) continue;
            float[] times = null, matrices = null;
            for (Element input : children(byId(channel.getAttribute("source")), "input")) {
                if (input.getAttribute("semantic").equals("INPUT")) times = source(input.getAttribute("source")).data;
                if (input.getAttribute("semantic").equals("OUTPUT")) matrices = source(input.getAttribute("source")).data;
            }
            if (times == null || matrices == null || times.length == 0 || matrices.length != times.length * 16) continue;
            channels.put(target.substring(0, target.indexOf('/')), new float[][]{times, matrices});
            length = Math.max(length, times[times.length - 1]);
        }
        if (channels.isEmpty()) return null;
        KeyFrame[] keyFrames = new KeyFrame[Math.round(length * KEYFRAMES_PER_SECOND) + 1];
        for (int i = 0; i < keyFrames.length; i++) {
            keyFrames[i] = new KeyFrame();
            for (Map.Entry<String, float[][]> channel : channels.entrySet()) {
                float[][] keys = channel.getValue();
                keyFrames[i].pose.put(channel.getKey(), new JointTransform(pose(keys[0], keys[1], i / KEYFRAMES_PER_SECOND)));
            }
        }
        return new Animation(keyFrames);
    }

    /**
     * The rate at which the engine plays keyframes.
     */
    private static final float KEYFRAMES_PER_SECOND = 24;

    /**
     * The matrix at the time, between the keys before and after it (translation and scale
     * interpolated, rotation blended); the first or last key outside them.
     */
    private static float[] pose(float[] times, float[] matrices, float time) {
        int next = 0;
        while (next < times.length - 1 && times[next] < time) next++;
        int previous = Math.max(next - 1, 0);
        float span = times[next] - times[previous];
        float delta = span > 0 ? Math.max(0, Math.min(1, (time - times[previous]) / span)) : 0;
        Transform before = new Transform(), after = new Transform(), transform = new Transform();
        before.fromTransformMatrix(new Matrix4f(columns(matrices, previous * 16)));
        after.fromTransformMatrix(new Matrix4f(columns(matrices, next * 16)));
        transform.interpolateTransforms(before, after, delta);
        float[] m = new float[16];
        transform.toTransformMatrix().get(m, false);
        return m;
    }

    // endregion

    // region XML

    /**
     * The numbers of a <source>'s float_array, with its accessor's stride.
     */
    private static class Source {
        float[] data;
        int stride = 1;
    }

    private final Map<String, Source> sources = new HashMap<>();

    private Source source(String reference) {
        Source source = sources.get(reference);
        if (source == null) {
            Element element = byId(reference);
            source = new Source();
            source.data = floats(child(element, "float_array"));
            Element technique = child(element, "technique_common");
            Element accessor = technique != null ? child(technique, "accessor") : null;
            if (accessor != null && accessor.hasAttribute("stride")) {
                source.stride = Integer.parseInt(accessor.getAttribute("stride"));
            }
            sources.put(reference, source);
        }
        return source;
    }

    private Element byId(String reference) {
        return ids.get(reference.startsWith("#") ? reference.substring(1) : reference);
    }

    /**
     * A row-major 4x4 matrix of the array, from offset, by columns.
     */
    private static float[] columns(float[] rows, int offset) {
        float[] m = new float[16];
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) m[c * 4 + r] = rows[offset + r * 4 + c];
        }
        return m;
    }

    private static String[] words(Element element) {
        String text = element.getTextContent().trim();
        return text.isEmpty() ? new String[0] : text.split("\\s+");
    }

    private static float[] floats(Element element) {
        String[] words = words(element);
        float[] values = new float[words.length];
        for (int i = 0; i < words.length; i++) values[i] = Float.parseFloat(words[i]);
        return values;
    }

    private static int[] ints(Element element) {
        String[] words = words(element);
        int[] values = new int[words.length];
        for (int i = 0; i < words.length; i++) values[i] = Integer.parseInt(words[i]);
        return values;
    }

    private static List<Element> all(Node parent, String tag) {
        NodeList nodes = parent instanceof Document ? ((Document) parent).getElementsByTagName(tag) : ((Element) parent).getElementsByTagName(tag);
        List<Element> elements = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) elements.add((Element) nodes.item(i));
        return elements;
    }

    /**
     * The child elements with the tag, or all of them when tag is null.
     */
    private static List<Element> children(Element parent, String tag) {
        List<Element> elements = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (tag == null || ((Element) node).getTagName().equals(tag))) {
                elements.add((Element) node);
            }
        }
        return elements;
    }

    private static Element child(Element parent, String tag) {
        List<Element> elements = children(parent, tag);
        return elements.isEmpty() ? null : elements.get(0);
    }

    // endregion
}
