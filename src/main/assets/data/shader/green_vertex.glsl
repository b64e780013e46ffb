attribute vec3 a_position;
uniform mat4 u_worldView;

void main() {
	gl_Position = u_worldView * vec4(a_position, 1.0);
}
